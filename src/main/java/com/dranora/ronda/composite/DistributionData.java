/*
 * Serializable carrier for one multiplayer deal: three maps from a position key to an index in the
 * card deck, for cpu, player and center cards, sent to the partner as the DISTRIBUTION payload.
 */
package com.dranora.ronda.composite;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

public class DistributionData implements Serializable {
	
	private Map<Integer, Integer> listCpu = Maps.newHashMap();
	
	private Map<Integer, Integer> listPlayer = Maps.newHashMap();
	
	private Map<Integer, Integer> listCenter = Maps.newHashMap();
	
	public DistributionData(
			Map<Integer, Integer> listCpu,
			Map<Integer, Integer> listPlayer,
			Map<Integer, Integer> listCenter) {
		
		// The maps are stored by reference, so the listener's static maps are what get sent.
		this.listCpu    = listCpu;
		this.listPlayer = listPlayer;
		this.listCenter = listCenter;
	}

	public Map<Integer, Integer> getListCpu() {
		return listCpu;
	}

	public Map<Integer, Integer> getListPlayer() {
		return listPlayer;
	}

	public Map<Integer, Integer> getListCenter() {
		return listCenter;
	}
}
