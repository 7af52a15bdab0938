/*
 * Filter passed to the center-slot lookup: ALL, EMPTY or NOTEMPTY emplacements.
 */
package com.dranora.ronda.enumeration;

public enum CenterEnum {
	
	ALL,
	EMPTY,
	NOTEMPTY

}
