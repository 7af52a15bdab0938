package com.dranora.ronda.composite;

/**
 * A player seen on the Chord channel: its node id and its player name.
 */
public class PartnerComposite {
	
	private String node = null;
	
	private String name = null;
	
	public PartnerComposite(String node, String name) {
		this.node = node;
		this.name = name;
	}
	
	public String getNode() {
		return node;
	}
	
	public String getName() {
		return name;
	}

}
