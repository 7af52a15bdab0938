/*
 * Maps an int code to TO_EAT (0) or TO_THROW (1).
 */
package com.dranora.ronda.enumeration;

public enum CandidateEnum {
	
	TO_EAT(0),
	TO_THROW(1)
	;
	
	private final int value;
	
	private CandidateEnum(int value) {
		this.value = value;
	}
	
	/**
	 * Linear scan over the values; any code other than 0 or 1 returns null.
	 */
	public static CandidateEnum getValue(int value){
		for(CandidateEnum ce : CandidateEnum.values()){
			if(ce.value == value){
				return ce;
			}
		}
		return null;
	}

}
