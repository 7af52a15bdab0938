/*
 * Sends a click on a hand card view to rnd.play with that view's Index tag, and ignores views that
 * lack either the ResId or the Index tag.
 */
package com.dranora.ronda.listener;

import android.view.View;

import com.dranora.ronda.R;
import com.dranora.ronda.Ronda;
import com.dranora.ronda.enumeration.GamerEnum;

public class PlayerListener implements View.OnClickListener{
	
	private final Ronda rnd;
	
	public PlayerListener(Ronda rnd) {
		this.rnd = rnd;
	}

	public void onClick(View v) {
		if(v.getTag(R.string.ResId)!=null&&v.getTag(R.string.Index)!=null)
			rnd.play((Integer)v.getTag(R.string.Index),GamerEnum.PLAYER);
	}
}
