/*
 * Shared helpers for the analytics aspects. They build a tracker from the global_tracker XML
 * configuration, turn a class name into a screen name, and read the day of the month that is sent
 * as the event value.
 */
package com.dranora.ronda.aspect;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dranora.ronda.R;

import java.util.Calendar;

public abstract class AbstractTrackerAspect {

    protected static final String CLICKED = "Clicked";
    protected static final String EXIT = "Exit";
    protected static final String START = "Start Game";

    protected Tracker getTrackerInstance(final Context context) {
        return GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
    }

    protected String simpleClassName(final String clazzName) {
        // Example: "com.dranora.ronda.Menu$1" becomes "/Menu". Only a "$" followed by digits
        // (anonymous classes) is removed.
        return "/".concat(clazzName.substring(clazzName.lastIndexOf('.') + 1).replaceAll("\\$[0-9]+", ""));
    }

    protected long currentDate() {
        final Calendar date = Calendar.getInstance();
        // Returns only the day of the month, 1 to 31, not a full date.
        return date.get(Calendar.DATE);
    }

}
