/*
 * Robolectric tests of RondaMulti against partner, a second Chord node that the test drives as the
 * other device. meet launches the app, idles until its loading dialog shows, and then joins
 * partner to the public channel. The listener records the app's node id on its first join and the
 * last value of each payload kind received in got. send addresses a payload to appNode and idles
 * so the app handles it, so appNode must be set before any send. The tests cover the inviting
 * side, a busy answer, the invited side and a partner who has left.
 */
package com.dranora.ronda;

import static com.dranora.ronda.enumeration.chord.ChordPayloadEnum.*;
import static com.dranora.ronda.enumeration.chord.WhoamiEnum.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import com.dranora.ronda.composite.CardDeckComposite;
import com.dranora.ronda.composite.DistributionData;
import com.dranora.ronda.enumeration.chord.ChordPayloadEnum;
import com.dranora.ronda.listener.ChordChannelListener;
import com.dranora.ronda.utils.ChordPayload;
import com.dranora.ronda.utils.Prefs;
import com.google.common.collect.ImmutableMap;
import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordManagerListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app against a second Chord node in the test that plays the partner device. */
@RunWith(RobolectricTestRunner.class)
public class RondaMultiTest {
	/**
	 * Kept so leave can destroy the activity.
	 */
	private ActivityController<RondaMulti> app;
	private final ChordManager partner = ChordManager.getInstance(null);
	private IChordChannel channel;
	private String appNode;
	/**
	 * Maps each payload kind to the last value partner received for it.
	 */
	private final Map<ChordPayloadEnum, Object> got = new HashMap<>();

	@Before
	public void meet() {
		app = Robolectric.buildActivity(RondaMulti.class).setup();
		// Ten seconds of virtual time let the app's Chord start and channel join finish before the
		// dialog is checked.
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		join();
	}

	@After
	public void leave() {
		partner.stop();
		app.destroy();
	}

	/** Keeps the last value of each payload kind the node receives. */
	private static class Collector extends ChordChannelListener {
		private final Map<ChordPayloadEnum, Object> got;

		Collector(Map<ChordPayloadEnum, Object> got) {
			this.got = got;
		}

		/**
		 * load parses the payload into ChordPayload's shared state, and every kind with a value is
		 * then copied. A kind missing from a later payload keeps its earlier value.
		 */
		public void onDataReceived(String node, String ch, String type, byte[][] payload) {
			ChordPayload.load(payload);
			for (ChordPayloadEnum e : ChordPayloadEnum.values())
				if (ChordPayload.getPayloadValue(e) != null) got.put(e, ChordPayload.getPayloadValue(e));
		}
	}

	private final ChordChannelListener listener = new Collector(got) {
		public void onNodeJoined(String node, String ch) {
			// The app is the only other node when partner joins, so the first join is the app's;
			// later nodes do not replace it.
			if (appNode == null) appNode = node;
		}
	};

	private static IChordChannel join(ChordManager node, ChordChannelListener listener) {
		node.start(0, new IChordManagerListener() {
			public void onStarted(String name, int reason) {}
			public void onStopped(int reason) {}
			public void onNetworkDisconnected() {}
			public void onError(int error) {}
		});
		// The node is started with a listener that ignores every event, then joins the channel the
		// app uses, by name.
		return node.joinChannel("com.dranora.ronda.PUBLIC_CHANNEL", listener);
	}

	private void join() {
		channel = join(partner, listener);
		idle();
	}

	private void idle() {
		// Advances the clock ten seconds and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
	}

	private void send(ChordPayloadEnum e, Object value) {
		send(channel, e, value);
	}

	private void send(IChordChannel from, ChordPayloadEnum e, Object value) {
		// sendData must accept the send; the idle afterwards lets the app react before the caller
		// asserts.
		assertTrue(from.sendData(appNode, "com.dranora.ronda.PUBLIC_PAYLOAD_TYPE", ChordPayload.newPayload(e, value)));
		idle();
	}

	/**
	 * Each map takes a slot index to a deck index; for example players {0:0} means player slot 0
	 * holds the card at deck index 0. The centre must have exactly four entries.
	 */
	private static void assertDeal(Map<Integer, Integer> players, Map<Integer, Integer> cpus, Map<Integer, Integer> centre) {
		List<CardDeckComposite> deck = Ronda.c.getCarddeck();
		for (int i = 0; i < 3; i++) {
			assertEquals(deck.get(players.get(i)).getResId(), Ronda.c.getPlayers().get(i).getTag(R.string.ResId));
			assertEquals(deck.get(cpus.get(i)).getResId(), Ronda.c.getCpus().get(i).getTag(R.string.ResId));
		}
		assertEquals(4, centre.size());
		for (Map.Entry<Integer, Integer> e : centre.entrySet())
			assertEquals(deck.get(e.getValue()).getResId(), Ronda.c.getCenters().get(e.getKey()).getTag(R.string.ResId));
	}

	/** Inviting side: partner listed, INVITE sent, busy answer toasted, INVITE_ACK starts, deal sent, partner's card played. */
	@Test
	public void invitesDealsAndPlaysThePartnersCard() {
		// Kept to check that it closes once a player is listed.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(ImmutableMap.of(NAME, Prefs.PLAYER_NAME, BUSY, "false"), got.get(WHO_AM_I));
		send(WHO_AM_I, ImmutableMap.of(NAME, "Bob", BUSY, false));
		assertFalse(loading.isShowing());
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bob", list.getListView().getAdapter().getItem(0));
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The invite carries the app's own score to win, "21".
		assertEquals(ImmutableMap.of(NAME, Prefs.PLAYER_NAME, GAME_PTS, "21"), got.get(INVITE));

		send(INVITE_ACK, ImmutableMap.of(NAME, "Bob", BUSY, true));
		assertEquals("Bob is playing another game", ShadowToast.getTextOfLatestToast());
		// A busy answer toasts and leaves the Players list open; the free answer below closes it
		// and names Bob.
		assertTrue(list.isShowing());
		send(INVITE_ACK, ImmutableMap.of(NAME, "Bob", BUSY, false));
		assertFalse(list.isShowing());
		assertEquals("Bob", Ronda.c.getCpu_name().getText().toString());

		assertTrue(Ronda.c.getDistrib().isEnabled());
		// As inviter the app deals, and sends its deal as a DISTRIBUTION payload.
		Ronda.c.getDistrib().performClick();
		idle();
		DistributionData deal = (DistributionData) got.get(DISTRIBUTION);
		assertDeal(deal.getListPlayer(), deal.getListCpu(), deal.getListCenter());
		// After dealing, the app's hand is disabled because the partner plays first.
		assertFalse(Ronda.c.getPlayers().get(0).isEnabled());

		ImageView centre = Ronda.c.getCenters().get(deal.getListCenter().keySet().iterator().next());
		// The partner's slot 1 gets a copy of the first centre card, so playing it must capture
		// that card.
		Ronda.c.getCpus().get(1).setTag(R.string.ResId, centre.getTag(R.string.ResId));
		// PLAYER_CHOICE 1 tells the app that the partner played its slot 1.
		send(PLAYER_CHOICE, 1);
		assertNull(centre.getTag(R.string.ResId));
		assertNull(Ronda.c.getCpus().get(1).getTag(R.string.ResId));
		assertNotEquals("0", Ronda.c.getCpu_score().getText().toString());
		// Once the partner has played, the app's hand is enabled for its turn.
		assertTrue(Ronda.c.getPlayers().get(0).isEnabled());
	}

	/** Inviting side once accepted: a third node gets no Players list, its INVITE is answered busy, the game with Bob goes on. */
	@Test
	public void staysBusyForAThirdNodeOnceAccepted() {
		send(WHO_AM_I, ImmutableMap.of(NAME, "Bob", BUSY, false));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// These steps repeat the accepted invite from the test above.
		send(INVITE_ACK, ImmutableMap.of(NAME, "Bob", BUSY, false));

		Map<ChordPayloadEnum, Object> carolGot = new HashMap<>();
		ChordManager carol = ChordManager.getInstance(null);
		// Carol is a third node with her own collector.
		IChordChannel carolChannel = join(carol, new Collector(carolGot));
		idle();
		send(carolChannel, WHO_AM_I, ImmutableMap.of(NAME, "Carol", BUSY, false));
		// Read now, right after Carol's WHO_AM_I; the assertions come after carol.stop so a
		// failing one does not leave that node running.
		boolean listed = ShadowAlertDialog.getLatestAlertDialog().isShowing();
		send(carolChannel, INVITE, ImmutableMap.of(NAME, "Carol", GAME_PTS, 31));
		carol.stop();
		assertFalse(listed);
		assertEquals(ImmutableMap.of(NAME, Prefs.PLAYER_NAME, BUSY, "true"), carolGot.get(INVITE_ACK));
		assertEquals("Bob", Ronda.c.getCpu_name().getText().toString());
		// Carol's 31 points must not replace the 21 agreed with Bob.
		assertEquals(21, Prefs.SCORE_OF_WIN);
	}

	private DistributionData invited() {
		send(INVITE, ImmutableMap.of(NAME, "Bob", GAME_PTS, 31));
		// The partner's deal: players take deck cards 0, 11 and 22, cpu takes 5, 16 and 27, and
		// centre slots 7, 1, 9 and 4 take 3, 14, 25 and 36.
		DistributionData deal = new DistributionData(ImmutableMap.of(0, 0, 1, 11, 2, 22), ImmutableMap.of(0, 5, 1, 16, 2, 27), ImmutableMap.of(7, 3, 1, 14, 9, 25, 4, 36));
		send(DISTRIBUTION, deal);
		return deal;
	}

	/** Invited side: INVITE answered with INVITE_ACK, its score to win taken, the partner's deal replayed mirrored. */
	@Test
	public void acceptsAndReplaysThePartnersDeal() {
		Map<ChordPayloadEnum, Object> bystanderGot = new HashMap<>();
		ChordManager bystander = ChordManager.getInstance(null);
		join(bystander, new Collector(bystanderGot));
		DistributionData deal = invited();
		bystander.stop();
		// The bystander gets no INVITE_ACK, so the answer goes to the inviter alone.
		assertNull(bystanderGot.get(INVITE_ACK));
		assertEquals(ImmutableMap.of(NAME, Prefs.PLAYER_NAME, BUSY, "false"), got.get(INVITE_ACK));
		assertEquals("Bob invited you to a game of 31 points", ShadowToast.getTextOfLatestToast());
		assertEquals(31, Prefs.SCORE_OF_WIN);
		assertFalse(Ronda.PARTNER_PLAY_FIRST);
		assertEquals("Bob", Ronda.c.getCpu_name().getText().toString());
		// Mirrored: the partner's cpu cards are the app's own hand, and the partner's hand is the
		// app's cpu.
		assertDeal(deal.getListCpu(), deal.getListPlayer(), deal.getListCenter());
		assertTrue(Ronda.c.getPlayers().get(0).isEnabled());
	}

	/** Partner gone: Invite toasts that it cannot be reached; in a game the next send fails and the dialog opens whose button quits. */
	@Test
	public void quitsWhenThePartnerHasLeft() {
		send(WHO_AM_I, ImmutableMap.of(NAME, "Bob", BUSY, false));
		// Partner stops after being listed, so pressing Invite reaches no one.
		partner.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Bob cannot be reached", ShadowToast.getTextOfLatestToast());
		// Partner rejoins; appNode keeps the value from the first join.
		join();
		invited();
		partner.stop();
		idle();
		// With partner gone, the app's move fails to send and the quit dialog opens.
		Ronda.c.getPlayers().get(0).performClick();
		idle();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your partner has left the game.", shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(app.get().isFinishing());
	}
}
