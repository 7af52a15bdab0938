/*
 * Keys of the Map<WhoamiEnum, String> carried by INVITE, INVITE_ACK and WHO_AM_I payloads.
 */
package com.dranora.ronda.enumeration.chord;

import java.io.Serializable;

public enum WhoamiEnum implements Serializable {

	NAME,
	BUSY,
	GAME_PTS
}
