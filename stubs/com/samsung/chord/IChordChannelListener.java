/*
 * Small working replacement for the Samsung Chord device-to-device messaging SDK: nodes in one process meet on a channel.
 * IChordChannelListener: told about the other nodes on a joined channel and the data they send.
 */
package com.samsung.chord;

public interface IChordChannelListener {

	void onNodeJoined(String fromNode, String fromChannel);

	void onNodeLeft(String fromNode, String fromChannel);

	void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload);

}
