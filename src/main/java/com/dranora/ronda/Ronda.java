/*
 * Abstract base activity for game screens. It declares the game hooks that subclasses implement,
 * copies saved settings into the static Prefs fields, and supplies the ad request that Menu uses.
 * State is shared through static fields (Prefs, c and PARTNER_PLAY_FIRST); loadPreferences resets
 * the card iterators and PARTNER_PLAY_FIRST on each call. c must be assigned before onStart runs,
 * because onStart plays the shuffle sound through it.
 */
package com.dranora.ronda;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.dranora.ronda.enumeration.DifficultyEnum;
import com.dranora.ronda.enumeration.GamerEnum;
import com.dranora.ronda.model.Controls;
import com.dranora.ronda.sound.SoundManager;
import com.dranora.ronda.utils.Prefs;

public abstract class Ronda extends Activity {
	
	public static final String AD_UNIT_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";

	protected static final int COUNT_DOWN_VALUE = 3;

	/**
	 * Static and therefore shared by every instance; loadPreferences sets it back to true.
	 */
	public static boolean PARTNER_PLAY_FIRST;

	public abstract void activatePlayerClick(boolean partnerPlay);

	public abstract Object getCpuPlay();

	public abstract void play(Integer card, GamerEnum side);

	public abstract void doPartnerPlay(Integer playerCard);

	public abstract void checkBonus(GamerEnum side, GamerEnum isSet);

	/**
	 * Shared static controls object; onStart dereferences it, so it must be assigned before
	 * onStart is called.
	 */
	public static Controls c;

	public void loadPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Prefs.PLAYER_NAME = prefs.getString("playernamepref", "Joueur");
		// These settings are stored as strings and parsed to int, and the defaults apply only when
		// a key is missing. A stored value that is not numeric makes parseInt throw
		// NumberFormatException.
		Prefs.SCORE_OF_WIN = Integer.parseInt(prefs.getString("scorepref", "21"));
		Prefs.DIFFICULTY = DifficultyEnum.getValue(Integer.parseInt(prefs.getString("difficultypref", "2")));
		Prefs.DURATION = Integer.parseInt(prefs.getString("speedpref", "1000"));
		Prefs.SOUND_ENABLED = prefs.getBoolean("sfxpref", true);
		// Fresh iterators over Prefs.ctrctd, Prefs.pctd and Prefs.cctd, so dealing restarts at
		// their first elements.
		Prefs.centerCardsToDist = Prefs.ctrctd.iterator();
		Prefs.playerCardsToDist = Prefs.pctd.iterator();
		Prefs.cpuCardsToDist = Prefs.cctd.iterator();
		PARTNER_PLAY_FIRST = true;
	}
	
	public static AdRequest getAdRequest() {
		// Registers the emulator and the listed device IDs as test devices. Menu uses this request
		// for both the banner ad and the interstitial.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("4C7038F53BBBA07D5ED0BAB6FCD08198")
				.addTestDevice("D565A9260814B6E9BE72084C600BB862")
				.addTestDevice("F6F1C3B90C0584A9FE695EB7D7873B7F")
				.addTestDevice("DE6F2F85FFFD0840A7CEAB7E03EBF9D1")
				.build();
		return adRequest;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Plays the shuffle sound each time the activity starts, which fails if c is null.
		c.getSoundmanager().playSound(SoundManager.SOUND_SHUFFLE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
