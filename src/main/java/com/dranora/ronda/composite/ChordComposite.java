/*
 * Bundles the Chord channel with the partner node name, which the multiplayer listener uses
 * together when calling sendData.
 */
package com.dranora.ronda.composite;

import com.samsung.chord.IChordChannel;

public class ChordComposite {
	
	private IChordChannel channel = null;
	
	private String partnerNode = null;
	
	public ChordComposite(IChordChannel channel, String partnerNode) {
		this.channel = channel;
		this.partnerNode = partnerNode;
	}
	
	public IChordChannel getChannel() {
		return channel;
	}
	
	public String getPartnerNode() {
		return partnerNode;
	}

}
