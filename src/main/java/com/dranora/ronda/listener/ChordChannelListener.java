package com.dranora.ronda.listener;

import com.samsung.chord.IChordChannelListener;

/**
 * Chord channel listener with empty bodies, so subclasses override only what they need.
 */
public abstract class ChordChannelListener implements IChordChannelListener {

	public void onNodeJoined(String fromNode, String fromChannel) {
	}

	public void onNodeLeft(String fromNode, String fromChannel) {
	}

	public void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload) {
	}

}
