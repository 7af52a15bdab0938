/*
 * AspectJ advice that reports Menu screen views, exits and button clicks to Google Analytics.
 * trackCreation stores the Menu instance after onCreate returns. The exit and click advice reuse
 * that stored context, so they send nothing until onCreate has completed at least once.
 */
package com.dranora.ronda.aspect;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class MenuTrackerAspect extends AbstractTrackerAspect {

    /**
     * The aspect is a singleton by default, so this holds the most recently created Menu for all
     * advice.
     */
    Context context = null;

    @AfterReturning("execution(* com.dranora.ronda.Menu.onCreate(..))")
    public void trackCreation(final JoinPoint joinPoint) {
        context = (Context)joinPoint.getTarget();
        // The target is null when the join point has no instance, so the hit is skipped.
        if(context != null){
            final Tracker tracker = getTrackerInstance(context);
            tracker.setScreenName(simpleClassName(context.getClass().getName()));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @AfterReturning("execution(* com.dranora.ronda.Menu.finish(..))")
    public void trackExit(JoinPoint joinPoint) {
        // Stays null if finish runs before any onCreate has completed, and then nothing is sent.
        if(context != null){
            final Tracker tracker = getTrackerInstance(context);
            tracker.setScreenName(simpleClassName(context.getClass().getName()));
            tracker.send(new HitBuilders.EventBuilder().setCategory(EXIT)
                    .setAction(CLICKED).setValue(currentDate()).build());
        }
    }

    /**
     * Matches any one-argument onClick executed in code inside Menu, including listeners declared
     * there.
     */
    @AfterReturning("within(com.dranora.ronda.Menu) && execution(* *.onClick(*)) && args(view)")
    public void trackMenuClick(final JoinPoint joinPoint, final View view){
        if(context != null){
            final Tracker tracker = getTrackerInstance(context);
            tracker.setScreenName(simpleClassName(context.getClass().getName()));
            // The clicked view must be a Button, because its label becomes the event category.
            tracker.send(new HitBuilders.EventBuilder().setCategory(((Button) view).getText().toString())
                    .setAction(CLICKED).setValue(currentDate()).build());
        }
    }
}
