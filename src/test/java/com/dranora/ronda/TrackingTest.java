/*
 * Drives real activities and checks the analytics hits that the stub tracker writes to the log
 * under the "Analytics" tag. hits drains the captured log after each step, so every assertion sees
 * only the hits produced since the previous call. event builds the expected text for one click
 * event.
 */
package com.dranora.ronda;

import static org.junit.Assert.assertEquals;

import android.preference.Preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	/**
	 * Collects the messages logged under "Analytics" and clears the log afterwards, so consecutive
	 * calls never see the same hit twice.
	 */
	private static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			// Numeric values vary between runs, so every value is masked as D. For example,
			// "value=17" becomes "value=D".
			hits.add(item.msg.replaceAll("value=\\d+", "value=D"));
		}
		ShadowLog.clear();
		return hits;
	}

	private static String event(String screen, String category) {
		return "screen=/" + screen + " {category=" + category + ", action=Clicked, value=D}";
	}

	/** Screen views, menu clicks, Exit, game starts and preference clicks reach the tracker. */
	@Test
	public void tracksScreensClicksExitsAndGameStarts() {
		// Hits left over from earlier tests would otherwise appear in the first assertion.
		ShadowLog.clear();
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		assertEquals(Arrays.asList("screen=/Menu {}"), hits());
		menu.findViewById(R.id.menu_settings).performClick();
		assertEquals(Arrays.asList(event("Menu", "Settings")), hits());
		menu.findViewById(R.id.menu_exit).performClick();
		// Clicking Exit is expected to produce the same event twice.
		assertEquals(Arrays.asList(event("Menu", "Exit"), event("Menu", "Exit")), hits());

		Robolectric.buildActivity(RondaSingle.class).setup();
		assertEquals(Arrays.asList("screen=/RondaSingle {}", event("RondaSingle", "Start Game")), hits());

		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		// Drops the Preferences screen-view hit, so that only the click is compared.
		hits();
		Preference about = prefs.findPreference("aboutpref");
		// The listener is called directly instead of through a click on the preference list.
		about.getOnPreferenceClickListener().onPreferenceClick(about);
		assertEquals(Arrays.asList(event("Preferences", "About")), hits());
	}
}
