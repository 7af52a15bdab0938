package com.dranora.ronda;

import static com.dranora.ronda.Ronda.c;
import static com.dranora.ronda.RondaSingleTest.a;
import static com.dranora.ronda.RondaSingleTest.emptyDeck;
import static com.dranora.ronda.RondaSingleTest.idle;
import static com.dranora.ronda.RondaSingleTest.set;
import static com.dranora.ronda.RondaSingleTest.tap;
import static com.dranora.ronda.RondaSingleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.dranora.ronda.enumeration.DifficultyEnum;
import com.dranora.ronda.enumeration.GamerEnum;
import com.dranora.ronda.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RondaSingleRulesTest {

	/** Starts a game dealt for the cpu (PARTNER_PLAY_FIRST off), so the player plays first. */
	private static void start() {
		a = Robolectric.buildActivity(RondaSingle.class).setup().get();
		Ronda.PARTNER_PLAY_FIRST = false;
		c.getDistrib().performClick();
		idle(0);
		assertTrue(c.getPlayers().get(0).isEnabled());
		zero();
	}

	private static void zero() {
		c.getPlayer_score_final().setText("0");
		c.getCpu_score_final().setText("0");
	}

	/** Sets both hands; the cpu's cards fill its first slots. */
	private static void hands(int[] player, int... cpu) {
		set(c.getPlayers(), player);
		set(c.getCpus(), cpu);
		c.getIndx().clear();
		for (int i = 0; i < cpu.length; i++) c.getIndx().add(i);
	}

	private static void finals(String player, String cpu) {
		assertEquals(player, text(R.id.pt_player_final));
		assertEquals(cpu, text(R.id.pt_cpu_final));
	}

	/** A run up to 10 is taken whole; emptying the centre adds the missa point to the match score. */
	@Test
	public void runToTenEmptyingCentreScoresMissa() {
		start();
		set(c.getCenters(), R.drawable.d8, R.drawable.d9, R.drawable.d10);
		c.getPlayers().get(0).setTag(R.string.ResId, R.drawable.s8);
		tap(0);
		assertEquals("4", text(R.id.pt_player));
		finals("1", "0");
	}

	private static void bonus(int[] player, int[] cpu, String playerFinal, String cpuFinal) {
		hands(player, cpu);
		zero();
		a.checkBonus(GamerEnum.PLAYER, GamerEnum.CPU);
		finals(playerFinal, cpuFinal);
	}

	/** Ronda 1, tringa 5: the higher bonus takes both, then the higher number, else each its own. */
	@Test
	public void rondaAndTringaAtTheDeal() {
		start();
		int[] ronda7 = { R.drawable.d7, R.drawable.s7, R.drawable.d1 };
		bonus(ronda7, new int[] { R.drawable.d3, R.drawable.s3, R.drawable.t3 }, "0", "6");
		bonus(ronda7, new int[] { R.drawable.d3, R.drawable.d2, R.drawable.s3 }, "2", "0");
		bonus(ronda7, new int[] { R.drawable.d2, R.drawable.t7, R.drawable.z7 }, "1", "1");
		bonus(new int[] { R.drawable.d7, R.drawable.s8, R.drawable.d1 }, ronda7, "0", "1");
	}

	/** The player lays a 4 and both sides answer with 4s, within the countdown, until the chain has the given hits. */
	private static void chain(int hits, String playerFinal, String cpuFinal) {
		start();
		set(c.getCenters(), R.drawable.d9);
		hands(new int[] { R.drawable.d4, R.drawable.s4, R.drawable.d7 }, R.drawable.t4, hits == 3 ? R.drawable.z4 : R.drawable.d8, R.drawable.s8);
		tap(0);
		for (int i = 0; i < 999 && (a.lastCountDownAnimation == null || !a.lastCountDownAnimation.isRunning()); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		finals("0", "0");
		if (hits > 1) tap(1);
		idle(2500);
		finals(playerFinal, cpuFinal);
	}

	/** A hit chain scores coup 1, khamssa 5 or aachra 10 to the side that ends it, after the countdown. */
	@Test
	public void hitChainBonusesAfterCountdown() {
		chain(1, "0", "1");
		assertEquals("2", text(R.id.pt_cpu));
		chain(2, "5", "0");
		chain(3, "0", "10");
	}

	/** Last cards with the deck empty: the player's card, then the cpu's if it holds one. */
	private static void lastCards(String cpuPoints, int player, int[] cpu, int... centre) {
		start();
		set(c.getCenters(), centre);
		hands(new int[] { player }, cpu);
		emptyDeck();
		c.getPlayer_score().setText("21");
		c.getCpu_score().setText(cpuPoints);
		tap(0);
		idle(3000);
	}

	/** Points over 20 go to the match score; tapis to the player for his last capture or for the cpu's with a 1. */
	@Test
	public void pointsOverTwentyAndTapis() {
		lastCards("20", R.drawable.d5, new int[0], R.drawable.s5, R.drawable.d9);
		finals("9", "0");
		lastCards("20", R.drawable.d7, new int[] { R.drawable.s1 }, R.drawable.t1, R.drawable.d9);
		finals("6", "4");
		lastCards("20", R.drawable.d7, new int[] { R.drawable.s5 }, R.drawable.t5, R.drawable.d9);
		finals("1", "4");
	}

	/** The match ends when a total reaches the score to win, and the dialog names that side. */
	@Test
	public void matchEndsAtScoreToWin() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("scorepref", "11").commit();
		lastCards("30", R.drawable.d5, new int[0], R.drawable.s5, R.drawable.d9);
		finals("9", "10");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		lastCards("31", R.drawable.d5, new int[0], R.drawable.s5, R.drawable.d9);
		finals("9", "11");
		assertEquals(a.getString(R.string.lose_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** EASY plays any card; MEDIUM and HARD capture when they can; HARD otherwise throws a number the player lacks. */
	@Test
	public void cpuChoiceByDifficulty() {
		start();
		set(c.getCenters(), R.drawable.d5);
		hands(new int[] { R.drawable.s2, R.drawable.s8, R.drawable.s1 }, R.drawable.d2, R.drawable.t5, R.drawable.d8);
		java.util.Set<Integer> easy = new java.util.HashSet<>();
		Prefs.DIFFICULTY = DifficultyEnum.EASY;
		for (int i = 0; i < 60; i++) easy.add(a.getCpuPlay().process());
		assertEquals(3, easy.size());
		Prefs.DIFFICULTY = DifficultyEnum.MEDIUM;
		assertEquals(1, a.getCpuPlay().process());
		Prefs.DIFFICULTY = DifficultyEnum.HARD;
		assertEquals(1, a.getCpuPlay().process());
		c.getIndx().remove(0);
		assertEquals(0, a.getCpuPlay().process());
		hands(new int[] { R.drawable.s2, R.drawable.s8, R.drawable.s1 }, R.drawable.d2, R.drawable.d6, R.drawable.d8);
		assertEquals(1, a.getCpuPlay().process());
	}
}
