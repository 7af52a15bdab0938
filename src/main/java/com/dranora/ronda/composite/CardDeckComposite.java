/*
 * Holds one deck card as a drawable resource id plus a deleted flag. The multiplayer listener
 * marks dealt cards deleted rather than removing them, so card positions in the deck stay valid
 * for the indexes sent to the partner.
 */
package com.dranora.ronda.composite;

public class CardDeckComposite {
	
	private int resId;
	
	private boolean deleted;
	
	public CardDeckComposite(int resId, boolean deleted) {
		super();
		this.resId = resId;
		this.deleted = deleted;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Equality uses both fields, so the same card before and after being marked deleted compares
	 * unequal; hashCode combines the same two fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CardDeckComposite that = (CardDeckComposite) o;

		if (deleted != that.deleted) return false;
		if (resId != that.resId) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = resId;
		result = 31 * result + (deleted ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "CardDeckComposite{" +
				"resId=" + resId +
				", deleted=" + deleted +
				'}';
	}
}
