/*
 * Robolectric tests of the Preferences activity: player name checks, the About dialog, and that
 * stored settings reach the Prefs statics when a single game starts. tap clicks a preference's row
 * in the list as a user would. typeName opens the name dialog, fills it and presses OK. storedName
 * reads the value back from the default shared preferences.
 */
package com.dranora.ronda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dranora.ronda.enumeration.DifficultyEnum;
import com.dranora.ronda.utils.Prefs;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/** Taps the preference in the settings list as a user does. */
	private static void tap(Preferences settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the row by identity with the Preference object. If the key is absent,
			// nothing is clicked.
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
				// performItemClick needs the row's view, so one is built through the adapter.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// Lets the dialog or other posted work appear before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void typeName(Preferences settings, String name) {
		tap(settings, "playernamepref");
		EditTextPreference preference = (EditTextPreference) settings.findPreference("playernamepref");
		// The text is set after the tap has opened the dialog, because binding the dialog fills
		// the field with the stored value.
		preference.getEditText().setText(name);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the change listener and any toast it shows before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String storedName(Preferences settings) {
		// Returns null while no name has been stored.
		return PreferenceManager.getDefaultSharedPreferences(settings).getString("playernamepref", null);
	}

	/** A name must have 1 to 8 characters: empty and too long are refused with their toasts. */
	@Test
	public void nameIsCheckedBeforeItIsStored() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		// "Samira" has 6 characters, within 1 to 8, so it is stored.
		typeName(settings, "Samira");
		assertEquals("Samira", storedName(settings));

		typeName(settings, "");
		assertEquals(settings.getString(R.string.settings_msg_player_name), ShadowToast.getTextOfLatestToast());
		// A refused name leaves the previously stored one in place.
		assertEquals("Samira", storedName(settings));

		// "Abdelkrim" has 9 characters, one over the limit.
		typeName(settings, "Abdelkrim");
		assertEquals(settings.getString(R.string.settings_error_player_name), ShadowToast.getTextOfLatestToast());
		assertEquals("Samira", storedName(settings));
	}

	/** About shows the copyright with every placeholder filled. */
	@Test
	public void aboutFillsTheCopyright() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		tap(settings, "aboutpref");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Here the dialog's view is the EditText itself, not a ScrollView as in the rules dialog.
		String text = ((EditText) shadowOf(dialog).getView()).getText().toString();
		// The expected text is built from the same resources, with [DATE] set to the current year,
		// so it follows the clock.
		assertEquals(settings.getString(R.string.copyright)
				.replace("[VERSION]", settings.getString(R.string.version))
				.replace("[DATE]", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))
				.replace("[MAIL]", settings.getString(R.string.mail))
				.replace("[BLOG]", settings.getString(R.string.blog))
				.replace("[WEB]", settings.getString(R.string.web)), text);
		// Also fails if a filled-in resource value itself contains '['.
		assertFalse(text.contains("["));
	}

	/** What Settings stores is what a game reads. */
	@Test
	public void gamesReadWhatSettingsStored() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		// Only the name goes through its dialog; the list and checkbox values below are set
		// directly on the preferences.
		typeName(settings, "Ali");
		((ListPreference) settings.findPreference("scorepref")).setValue("31");
		((ListPreference) settings.findPreference("difficultypref")).setValue("0");
		((ListPreference) settings.findPreference("speedpref")).setValue("500");
		((CheckBoxPreference) settings.findPreference("sfxpref")).setChecked(false);

		// Starting the game loads the stored values into Prefs: "0" must map to EASY and "500" to
		// a duration of 500.
		RondaSingle game = Robolectric.buildActivity(RondaSingle.class).setup().get();
		assertEquals("Ali", Prefs.PLAYER_NAME);
		assertEquals(31, Prefs.SCORE_OF_WIN);
		assertEquals(DifficultyEnum.EASY, Prefs.DIFFICULTY);
		assertEquals(500, Prefs.DURATION);
		assertFalse(Prefs.SOUND_ENABLED);
		// The stored name must also appear in the game's player label.
		assertEquals("Ali", Ronda.c.getPlayer_name().getText().toString());
	}
}
