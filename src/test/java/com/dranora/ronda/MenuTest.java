/*
 * Robolectric tests of the Menu screen. They check the button labels, the spans in the rules
 * dialog, the ad requests logged under the "Ads" tag by Menu and RondaSingle, and that Exit
 * finishes the activity. Each test builds its own Menu.
 */
package com.dranora.ronda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void opensWithItsSixButtons() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		int[] ids = { R.id.menu_new_single_game, R.id.menu_new_multi_game, R.id.menu_settings, R.id.menu_rules, R.id.menu_exit, R.id.menu_fb_share };
		// These labels match by index with ids and are compared as literal English text, so they
		// follow the default resources.
		String[] words = { "New single game", "New multi game", "Settings", "Rules", "Exit", "Share" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(words[i], ((Button) menu.findViewById(ids[i])).getText().toString());
		}
	}

	/** Rules shows rules_text without its # markers; each pair is coloured and underlined, the last enlarged. */
	@Test
	public void rulesColourTheMarkedPairs() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		menu.findViewById(R.id.menu_rules).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The rules dialog's view is a ScrollView whose first child is the EditText holding the
		// spanned text.
		Spanned text = (Spanned) ((EditText) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0)).getText();
		String marked = menu.getString(R.string.rules_text);
		assertEquals(marked.replace("#", ""), text.toString());

		ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// With limit -1, split keeps trailing empty parts, so n markers give n+1 parts. For
		// example "a#b#c#d#e" has 4 markers, 5 parts and 5/2 = 2 pairs.
		assertEquals(marked.split("#", -1).length / 2, colours.length);
		assertEquals(colours.length, text.getSpans(0, text.length(), UnderlineSpan.class).length);
		for (int i = 0; i < colours.length; i++) {
			int start = text.getSpanStart(colours[i]);
			// The odd-indexed parts are the texts between a pair of markers: part 1 for the first
			// span, part 3 for the second. This assumes getSpans returns the colour spans in text
			// order.
			assertEquals(marked.split("#", -1)[2 * i + 1], text.subSequence(start, text.getSpanEnd(colours[i])).toString());
			// Spans 0, 3 and 12 must be green and every other span yellow.
			assertEquals(i == 0 || i == 3 || i == 12 ? Color.GREEN : Color.YELLOW, colours[i].getForegroundColor());
		}
		RelativeSizeSpan[] enlarged = text.getSpans(0, text.length(), RelativeSizeSpan.class);
		assertEquals(1, enlarged.length);
		// The single RelativeSizeSpan must start where the last colour span starts.
		assertEquals(text.getSpanStart(colours[colours.length - 1]), text.getSpanStart(enlarged[0]));
	}

	/** Menu and the single game request a banner; the interstitial is not shown while nothing loaded. */
	@Test
	public void requestsAdsAndShowsNoInterstitialUnlessLoaded() {
		// Clears earlier logs so only this test's ad messages are counted.
		ShadowLog.clear();
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		menu.findViewById(R.id.menu_new_single_game).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(RondaSingle.class.getName(), started.getComponent().getClassName());
		// Starts RondaSingle with the intent Menu built, as the system would.
		Robolectric.buildActivity(RondaSingle.class, started).setup();
		String log = ShadowLog.getLogsForTag("Ads").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
		// Pieces minus one gives the occurrences; exactly two banner requests are expected across
		// both activities.
		assertEquals(2, log.split("banner requested").length - 1);
		assertTrue(log.contains("interstitial " + Ronda.AD_UNIT_INTERSTITIAL_ID + " requested"));
		// No ad loads under the test runner, so nothing may be shown.
		assertFalse(log.contains("interstitial shown"));
	}

	@Test
	public void exitFinishesTheMenu() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.menu_exit).performClick();
		// The Exit click must put the menu into finishing.
		assertTrue(menu.isFinishing());
	}
}
