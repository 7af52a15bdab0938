/*
 * Three difficulty levels with int codes 0 to 2.
 */
package com.dranora.ronda.enumeration;

public enum DifficultyEnum {
	
	EASY(0),
	MEDIUM(1),
	HARD(2)
	;
	
	private final int value;
	
	private DifficultyEnum(int value) {
		this.value = value;
	}
	
	/**
	 * Returns the level whose code matches, or null for any code outside 0 to 2.
	 */
	public static DifficultyEnum getValue(int value){
		for(DifficultyEnum de : DifficultyEnum.values()){
			if(de.value == value){
				return de;
			}
		}
		return null;
	}

}
