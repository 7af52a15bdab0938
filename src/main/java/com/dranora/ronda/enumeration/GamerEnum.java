/*
 * Identifies a side at the table: NONE, CPU or PLAYER, used when dealing.
 */
package com.dranora.ronda.enumeration;

public enum GamerEnum {

	NONE,
	CPU,
	PLAYER
}
