/*
 * Direction given to a card animation; the listener passes FROM when dealing.
 */
package com.dranora.ronda.enumeration;

public enum DirectionEnum {
	
	FROM,
	TO
	;

}
