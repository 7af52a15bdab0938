/*
 * Robolectric tests of Menu's rating prompt and its share button. Each call to launch builds a
 * fresh Menu and compares how many dialogs have been shown against the static prompts counter, so
 * it can tell whether that launch showed a new dialog. Because the prompt state carries over
 * between launches within a test, the order of launches in each test matters. Each prompt test
 * resets the counter before its first launch.
 */
package com.dranora.ronda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuRateShareTest {

	/**
	 * Count of dialogs already shown when launch last looked; it is reset to 0 at the start of
	 * each prompt test.
	 */
	private static int prompts;
	/**
	 * The latest launched Menu, kept so a test can read its strings and started intents after
	 * launch returns.
	 */
	private static Menu menu;

	/** Launches Menu; returns the rating prompt it showed, or null. */
	private static AlertDialog launch() {
		menu = Robolectric.buildActivity(Menu.class).setup().get();
		int shown = ShadowDialog.getShownDialogs().size();
		// A prompt counts only if the shown list grew. With prompts at 1 and shown at 2, this
		// launch showed one, and getLatestAlertDialog returns it. With shown still at 1, the
		// result is null even though an older dialog exists.
		AlertDialog dialog = shown > prompts ? ShadowAlertDialog.getLatestAlertDialog() : null;
		prompts = shown;
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work posted by the button's handler, such as starting an activity, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The prompt comes on the 2nd launch; Later restarts counting; Rate it opens rate_it_link. */
	@Test
	public void promptsFromSecondLaunchLaterRestartsRateOpensLink() {
		prompts = 0;
		// The first launch shows no prompt, and the second does.
		assertEquals(null, launch());
		AlertDialog dialog = launch();
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(menu.getString(R.string.rate_it_message), shadowOf(dialog).getMessage().toString());
		// After Later, the next launch is quiet again, and the one after it prompts.
		assertEquals(null, launch());
		click(launch(), AlertDialog.BUTTON_POSITIVE);
		Intent rate = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(menu.getString(R.string.rate_it_link), rate.getDataString());
	}

	/** After a crash no prompt comes. */
	@Test
	public void noPromptAfterCrash() {
		// A no-op default handler goes in first, so an exception passed on to the previous default
		// handler goes nowhere; finally puts the original back for later tests.
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		try {
			prompts = 0;
			launch();
			// Calls whatever default handler is current after launch, directly with a fresh
			// exception, to simulate a crash without throwing.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
			// Without the crash this would be the second launch, which prompts in the test above.
			assertEquals(null, launch());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}

	/** Share: the web sharer without a share app; with one, the share dialog and a toast for its result. */
	@Test
	public void sharesThroughWebSharerOrShareDialog() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		menu.findViewById(R.id.menu_fb_share).performClick();
		// With nothing resolving the send intent yet, the click falls back to a view intent on the
		// sharer URL carrying the store link.
		Intent web = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=com.dranora.ronda",
				web.getDataString());

		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.facebook.katana";
		app.activityInfo.name = "Share";
		// Registers an activity for text/plain ACTION_SEND under the package name set above, so
		// the next click goes through startActivityForResult.
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		// Parallel arrays: RESULT_OK expects the success toast and RESULT_CANCELED expects the
		// error toast.
		int[] results = { Activity.RESULT_OK, Activity.RESULT_CANCELED };
		int[] toasts = { R.string.sharing_fb_success, R.string.sharing_fb_error };
		for (int i = 0; i < 2; i++) {
			menu.findViewById(R.id.menu_fb_share).performClick();
			ShadowActivity.IntentForResult share = shadowOf(menu).getNextStartedActivityForResult();
			assertNotNull(share);
			assertEquals(Intent.ACTION_SEND, share.intent.getAction());
			// Delivers the chosen result to the activity's result handler for the share intent,
			// which shows the toast.
			shadowOf(menu).receiveResult(share.intent, results[i], new Intent());
			assertEquals(menu.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
	}
}
