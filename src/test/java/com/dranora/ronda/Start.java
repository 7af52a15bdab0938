/*
 * Builds one activity through its lifecycle, then walks its window's view tree depth-first and
 * prints each visible view that has an app resource id or shows text. The same walk then runs over
 * the most recent dialog if it is still open. start picks the class and drives the lifecycle, and
 * print does the recursive walk.
 */
package com.dranora.ronda;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, the host here: launches Menu (or the activity named by
 * -Dactivity) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The property gives a simple name such as Main, and it is always looked up in this
		// package. asSubclass throws ClassCastException for a class that is not an Activity.
		Class<? extends Activity> clazz = Class.forName("com.dranora.ronda." + System.getProperty("activity", "Menu")).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(clazz).setup().get();
		System.out.println("Screen of " + clazz.getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "");
		// The latest dialog may have been dismissed already, so it is printed only while still
		// showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog over it:");
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only ids whose top byte is 0x7f, the app's own resource package, get named. For example,
		// 0x7f0a0012 >>> 24 gives 0x7f, while framework ids (0x01…) and generated ids print with
		// no name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (!id.isEmpty() || view instanceof TextView)
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
					+ (view.getTag(R.string.ResId) != null ? " card " + view.getResources().getResourceEntryName((Integer) view.getTag(R.string.ResId)) : ""));
		// Children of an unnamed view keep the parent's indent, so only named views add a nesting
		// level.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
	}
}
