/*
 * Lists each bonus with its point value and the drawable shown for it.
 */
package com.dranora.ronda.enumeration;

import com.dranora.ronda.R;

public enum BonusEnum {
	
	/**
	 * NONE gives 0 points and 0 as its drawable.
	 */
	NONE(0,0),
	COUP(1,R.drawable.coup),
	/**
	 * Point values differ by entry: 1, 5 or 10.
	 */
	DBL_COUP(5,R.drawable.khamssa),
	TRL_COUP(10,R.drawable.aachara),
	RONDA(1,R.drawable.ronda),
	MISSA(1,R.drawable.missa),
	TRINGA(5,R.drawable.tringa),
	TAPIS(5,R.drawable.tapis),
	TAPIS_AS(5,R.drawable.tapis_as),
	TAPIS_REY(5,R.drawable.tapis_rey)
	;
	
	private final int points;
	private final int drawable;
	
	private BonusEnum(int points, int drawable) {
		this.points = points;
		this.drawable = drawable;
	}

	public int getPoints() { return points; }

	public int getDrawable() {
		return drawable;
	}
}
