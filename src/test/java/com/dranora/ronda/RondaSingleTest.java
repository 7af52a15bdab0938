/*
 * Robolectric tests of the single-player game, with static helpers that RondaSingleRulesTest also
 * imports. Cards are set by putting drawable ids in the R.string.ResId tag of the slot ImageViews
 * held by Ronda.c. Players' slots are tapped, and virtual time on the main looper is advanced so
 * the cpu's turns and the delays run. a holds the activity most recently built.
 */
package com.dranora.ronda;

import static com.dranora.ronda.Ronda.c;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.dranora.ronda.composite.CardDeckComposite;
import com.dranora.ronda.sound.SoundManager;
import com.dranora.ronda.utils.Utils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RondaSingleTest {

	/**
	 * Static so the helpers and the other test class share it; each build replaces it.
	 */
	static RondaSingle a;

	static void idle(long ms) {
		// Advances the clock by ms and runs the tasks due; idle(0) runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the single game and, as its dealer, taps the deal button. */
	static void deal() {
		a = Robolectric.buildActivity(RondaSingle.class).setup().get();
		// A fresh game must have the partner playing first with the deal button enabled, so the
		// player deals and the cpu leads.
		assertTrue(Ronda.PARTNER_PLAY_FIRST && c.getDistrib().isEnabled());
		c.getDistrib().performClick();
		idle(0);
	}

	/** Puts the cards in the slots, leaving the rest empty. */
	static void set(List<ImageView> slots, int... cards) {
		// Slots beyond the given cards get a null tag, which means empty; set(centres, d3) leaves
		// every other centre slot empty.
		for (int i = 0; i < slots.size(); i++)
			slots.get(i).setTag(R.string.ResId, i < cards.length ? cards[i] : null);
	}

	/**
	 * Returns the sorted numbers of the filled slots, so assertions do not depend on which slot a
	 * card sits in.
	 */
	static List<Integer> numbers(List<ImageView> slots) {
		List<Integer> n = new ArrayList<>();
		for (ImageView v : slots)
			if (v.getTag(R.string.ResId) != null) n.add(Utils.getCardNumber(v.getTag(R.string.ResId)));
		Collections.sort(n);
		return n;
	}

	static void tap(int slot) {
		// Unlike performClick, checkedPerformClick fails when the slot is not in a clickable
		// state, so a tap out of turn is caught.
		shadowOf(c.getPlayers().get(slot)).checkedPerformClick();
		idle(0);
	}

	static void emptyDeck() {
		// Marks every deck card deleted so the game finds nothing left to draw.
		for (CardDeckComposite card : c.getCarddeck()) card.setDeleted(true);
	}

	static String text(int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void dealersTapDealsCentreAndHands() {
		deal();
		assertEquals(4, numbers(c.getCenters()).size());
		assertEquals(4, new java.util.HashSet<>(numbers(c.getCenters())).size());
		assertEquals(3, numbers(c.getPlayers()).size());
		assertEquals(3, numbers(c.getCpus()).size());
		// 4 centre cards plus 3 in each hand make 10 dealt, and 40 - 10 leaves 30 active.
		assertEquals(30, Utils.getActiveCardDeck(c.getCarddeck()).size());
	}

	/** The cpu leads; a tapped card then captures its number and the run after it, and the cpu answers. */
	@Test
	public void tappedCardCapturesItsRunThenCpuAnswers() {
		deal();
		set(c.getCenters(), R.drawable.d3, R.drawable.d4, R.drawable.d5, R.drawable.d7);
		set(c.getCpus(), R.drawable.d9, R.drawable.s9, R.drawable.t9);
		idle(3000);
		assertEquals(asList(3, 4, 5, 7, 9), numbers(c.getCenters()));
		// s3 takes the 3 and the run 4, 5; the 7 stays because there is no 6. That is 4 cards
		// counting the s3 itself.
		c.getPlayers().get(0).setTag(R.string.ResId, R.drawable.s3);
		tap(0);
		assertEquals(asList(7, 9), numbers(c.getCenters()));
		assertEquals("4", text(R.id.pt_player));
		// The cpu then takes the 9 with its own, which makes 2 cards and leaves it 1 card in hand.
		idle(3000);
		assertEquals(asList(7), numbers(c.getCenters()));
		assertEquals("2", text(R.id.pt_cpu));
		assertEquals(1, numbers(c.getCpus()).size());
	}

	/** Missa taking the player to the score to win opens the win dialog. */
	static AlertDialog winByMissa() {
		// From 20, the one missa point reaches the score to win.
		c.getPlayer_score_final().setText("20");
		set(c.getCenters(), R.drawable.d6);
		c.getPlayers().get(0).setTag(R.string.ResId, R.drawable.s6);
		tap(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.win_text), shadowOf(d).getMessage());
		return d;
	}

	/** Deck and hands empty: leftovers to the last eater, next game dealt by the cpu; then the match's end dialog. */
	@Test
	public void gameEndsThenMatchEndsWithPlayAgainOrClose() {
		deal();
		set(c.getCpus(), R.drawable.d9, R.drawable.s9, R.drawable.t9);
		idle(3000);
		set(c.getCenters(), R.drawable.d5, R.drawable.s9);
		set(c.getPlayers(), R.drawable.s5);
		set(c.getCpus());
		emptyDeck();
		tap(0);
		assertEquals("3", text(R.id.pt_player));
		assertEquals(a.getString(R.string.new_game), ShadowToast.getTextOfLatestToast());
		idle(1000);
		// After 1 s the cpu deals the next game: PARTNER_PLAY_FIRST is off, the deal button is
		// disabled and the score is reset.
		assertFalse(Ronda.PARTNER_PLAY_FIRST || c.getDistrib().isEnabled());
		assertEquals("0", text(R.id.pt_player));
		idle(1000);
		assertEquals(4, numbers(c.getCenters()).size());
		assertTrue(c.getPlayers().get(0).isEnabled());

		// Play again resets the final score and hides the win marker; Close then finishes the
		// activity.
		winByMissa().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("0", text(R.id.pt_player_final));
		assertEquals(View.INVISIBLE, c.getWin_player().getVisibility());
		idle(2000);
		winByMissa().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(a.isFinishing());
	}

	static ShadowSoundPool pool() throws Exception {
		// mSoundPool is private, so reflection reaches the pool to get its shadow.
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		return shadowOf((android.media.SoundPool) f.get(c.getSoundmanager()));
	}

	@Test
	public void effectsPlayOnlyWithSoundOn() throws Exception {
		deal();
		assertTrue(pool().wasResourcePlayed(R.raw.shuffle) && pool().wasResourcePlayed(R.raw.dist));
		idle(3000);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sfxpref", false).commit();
		// A new deal builds a new activity, so pool() reads that game's sound manager with the
		// effects switched off.
		deal();
		assertFalse(pool().wasResourcePlayed(R.raw.shuffle) || pool().wasResourcePlayed(R.raw.dist));
	}

	/** Robolectric's SoundPool, recording what stop is given. */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		/**
		 * This list is never cleared; the assertion below expects exactly what the one test using
		 * this shadow adds.
		 */
		static final List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamID) {
			// Records the stream id without calling the shadow's own stop.
			stopped.add(streamID);
		}
	}

	/** The cpu's 9 hit by the player's and hit back by the cpu's: the first hit's effect is stopped. */
	@Test
	@Config(shadows = StopRecordingSoundPool.class)
	public void hitBackStopsTheFirstHitsEffect() {
		deal();
		set(c.getCenters(), R.drawable.d3);
		set(c.getCpus(), R.drawable.d9, R.drawable.s9, R.drawable.t9);
		idle(3000);
		c.getPlayers().get(0).setTag(R.string.ResId, R.drawable.z9);
		tap(0);
		idle(3000);
		// Robolectric's play answers stream 1; stop takes that stream, not the effect's sample.
		assertEquals(asList(1), StopRecordingSoundPool.stopped);
	}

	@Test
	public void deckPileTapLogsHandsCentreAndDeck() {
		// No deal is made; the slots set below decide what is logged.
		a = Robolectric.buildActivity(RondaSingle.class).setup().get();
		set(c.getPlayers(), R.drawable.d1, R.drawable.d2, R.drawable.d3);
		set(c.getCpus(), R.drawable.s4, R.drawable.s5);
		set(c.getCenters(), R.drawable.t10);
		ShadowLog.clear();
		c.getBackcard_small_dist().performClick();
		List<String> log = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ronda")) log.add(item.msg);
		assertTrue(log.contains("players (Values) : 1,2,3,"));
		// Empty slots are logged as null: three player slots, two filled cpu slots and a null for
		// the third.
		assertTrue(log.contains("cpu (Values) : 4,5,null,"));
		assertTrue(log.contains("centers (Values) : 10,null,null,null,null,null,null,null,null,null,"));
		// The deck log lists 40 values, each followed by a comma.
		assertTrue(log.stream().anyMatch(m -> m.matches("carddeck \\(Values\\) : (\\d+,){40}")));
	}
}
