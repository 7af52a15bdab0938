// Stand-in for the AppRate library: counts launches and shows the app's own rating dialog once enough launches and days have passed.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class AppRate {

	private static final String PREFS_NAME = "apprate_prefs";
	private static final String KEY_LAUNCHES = "launches";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_SHOWN = "shown";
	private static final String KEY_CRASHED = "crashed";

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity activity;
	private boolean showIfAppHasCrashed = true;
	private long minLaunchesUntilPrompt;
	private long minDaysUntilPrompt;
	private AlertDialog.Builder customDialog;

	public AppRate(Activity activity) {
		this.activity = activity;
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfAppHasCrashed) {
		this.showIfAppHasCrashed = showIfAppHasCrashed;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setCustomDialog(AlertDialog.Builder customDialog) {
		this.customDialog = customDialog;
		return this;
	}

	/**
	 * Counts this launch and shows the dialog if it is due. Shown at most once until reset.
	 */
	public void init() {
		watchForCrashes(activity.getApplicationContext());

		SharedPreferences prefs = preferences(activity);
		long now = System.currentTimeMillis();
		long launches = prefs.getLong(KEY_LAUNCHES, 0) + 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_LAUNCHES, launches);
		if (!prefs.contains(KEY_FIRST_LAUNCH)) {
			editor.putLong(KEY_FIRST_LAUNCH, now);
		}
		editor.commit();

		if (prefs.getBoolean(KEY_SHOWN, false)) {
			return;
		}
		if (!showIfAppHasCrashed && prefs.getBoolean(KEY_CRASHED, false)) {
			return;
		}
		long days = (now - prefs.getLong(KEY_FIRST_LAUNCH, now)) / DAY_MILLIS;
		if (launches >= minLaunchesUntilPrompt && days >= minDaysUntilPrompt) {
			prefs.edit().putBoolean(KEY_SHOWN, true).commit();
			customDialog.create().show();
		}
	}

	/**
	 * Forgets launches, first launch date, crash and whether the dialog was shown.
	 */
	public static void reset(Context context) {
		preferences(context).edit().clear().commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Installs the crash-noting handler, unless it is already installed; then it only points it
	 * at the current application.
	 */
	private static void watchForCrashes(Context appContext) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof CrashHandler) {
			((CrashHandler) current).appContext = appContext;
		} else {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext, current));
		}
	}

	private static class CrashHandler implements Thread.UncaughtExceptionHandler {

		private Context appContext;
		private final Thread.UncaughtExceptionHandler previous;

		CrashHandler(Context appContext, Thread.UncaughtExceptionHandler previous) {
			this.appContext = appContext;
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable error) {
			preferences(appContext).edit().putBoolean(KEY_CRASHED, true).commit();
			if (previous != null) {
				previous.uncaughtException(thread, error);
			}
		}
	}
}
