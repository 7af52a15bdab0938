/*
 * Each payload kind sent over Chord carries an index and the reflected Type of its body, built
 * with Guava TypeToken so generic types such as Map<WhoamiEnum, String> keep their parameters.
 */
package com.dranora.ronda.enumeration.chord;

import com.google.common.reflect.TypeToken;
import com.dranora.ronda.composite.DistributionData;

import java.lang.reflect.Type;
import java.util.Map;

public enum ChordPayloadEnum {

	/**
	 * DISTRIBUTION pairs with DistributionData, which the multiplayer listener builds after
	 * dealing.
	 */
	DISTRIBUTION   (0,  new TypeToken<DistributionData>() {}.getType()),
	PLAYER_CHOICE  (1,  new TypeToken<Integer>() {}.getType()),
	INVITE         (2,  new TypeToken<Map<WhoamiEnum, String>>() {}.getType()),
	INVITE_ACK     (3,  new TypeToken<Map<WhoamiEnum, String>>() {}.getType()),
	WHO_AM_I       (4,  new TypeToken<Map<WhoamiEnum, String>>() {}.getType()),
	MESSAGE		   (5,  new TypeToken<String>() {}.getType());

	private final int index;
	private final Type type;

	ChordPayloadEnum(int index, Type type) {
		this.index	= index;
		this.type	= type;
	}

	public int getIndex() {
		return index;
	}

	public Type getType() {
		return type;
	}
}
