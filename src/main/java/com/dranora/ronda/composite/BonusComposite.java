/*
 * Pairs a bonus kind with a card number; both are fixed in the constructor and read back through
 * two getters.
 */
package com.dranora.ronda.composite;

import com.dranora.ronda.enumeration.BonusEnum;

public class BonusComposite {

	private BonusEnum bonus;

	private int bonusCardNumber;

	public BonusComposite(BonusEnum bonus, int bonusCardNumber) {

		this.bonus = bonus;

		this.bonusCardNumber = bonusCardNumber;
	}

	public BonusEnum getBonus() {

		return bonus;
	}

	public int getBonusCardNumber() {

		return bonusCardNumber;
	}

}
