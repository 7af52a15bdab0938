/*
 * Small working replacement for the Samsung Chord device-to-device messaging SDK: nodes in one process meet on a channel.
 * IChordChannel: a channel one node has joined, used to send data to the other nodes on it.
 */
package com.samsung.chord;

public interface IChordChannel {

	/**
	 * Hands the payload to toNode's channel listener. False when toNode is not on this channel.
	 */
	boolean sendData(String toNode, String payloadType, byte[][] payload);

	/**
	 * Hands the payload to every other node on this channel.
	 */
	boolean sendDataToAll(String payloadType, byte[][] payload);

}
