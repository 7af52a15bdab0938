/*
 * AspectJ advice that sends Preferences screen views and preference clicks to Google Analytics.
 * trackCreation records the Preferences instance once its onCreate returns. Click tracking depends
 * on that stored context and sends nothing before onCreate has completed.
 */
package com.dranora.ronda.aspect;

import android.content.Context;
import android.preference.Preference;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class PreferencesTrackerAspect extends AbstractTrackerAspect {

    /**
     * Last Preferences instance whose onCreate completed; shared by both pieces of advice.
     */
    Context context = null;

    @AfterReturning("execution(* com.dranora.ronda.Preferences.onCreate(..))")
    public void trackCreation(final JoinPoint joinPoint) {
        context = (Context)joinPoint.getTarget();
        if(context != null){
            final Tracker tracker = getTrackerInstance(context);
            tracker.setScreenName(simpleClassName(context.getClass().getName()));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }


    /**
     * Matches any one-argument onPreferenceClick executed in code inside Preferences, including
     * nested listeners.
     */
    @AfterReturning("within(com.dranora.ronda.Preferences) && execution(* *.onPreferenceClick(*)) && args(preference)")
    public void trackPreferencesClick(final JoinPoint joinPoint, final Preference preference){
        if(context != null){
            final Tracker tracker = getTrackerInstance(context);
            tracker.setScreenName(simpleClassName(context.getClass().getName()));
            // The preference title becomes the event category, so each preference must have a
            // title set.
            tracker.send(new HitBuilders.EventBuilder().setCategory(preference.getTitle().toString())
                    .setAction(CLICKED).setValue(currentDate()).build());
        }
    }
}
