/*
 * AspectJ advice that sends RondaSingle screen views, exits and game starts to Google Analytics.
 * The instance is captured before onCreate runs. The exit and start-game advice reuse that stored
 * context, and each send the day of the month as the event value.
 */
package com.dranora.ronda.aspect;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class RondaSingleTrackerAspect extends AbstractTrackerAspect {

    /**
     * Set on entry to onCreate and read by the later advice; null until the first onCreate.
     */
    Context context = null;

    @Before("execution(* com.dranora.ronda.RondaSingle.onCreate(..))")
    public void trackCreation(final JoinPoint joinPoint) {
        context = (Context)joinPoint.getTarget();
        if(context != null){
            final Tracker tracker = getTrackerInstance(context);
            tracker.setScreenName(simpleClassName(context.getClass().getName()));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Runs only when finish returns normally, and reports an Exit event.
     */
    @AfterReturning("execution(* com.dranora.ronda.RondaSingle.finish(..))")
    public void trackExit(JoinPoint joinPoint) {
        if(context != null){
            final Tracker tracker = getTrackerInstance(context);
            tracker.setScreenName(simpleClassName(context.getClass().getName()));
            tracker.send(new HitBuilders.EventBuilder().setCategory(EXIT)
                    .setAction(CLICKED).setValue(currentDate()).build());
        }
    }

    /**
     * Fires after each normal return of firstGame and sends a Start Game event with the day of the
     * month as its value.
     */
    @AfterReturning("execution(* com.dranora.ronda.RondaSingle.firstGame(..))")
    public void trackStartGame(final JoinPoint joinPoint){
        if(context != null){
            final Tracker tracker = getTrackerInstance(context);
            tracker.setScreenName(simpleClassName(context.getClass().getName()));
            tracker.send(new HitBuilders.EventBuilder().setCategory(START)
                    .setAction(CLICKED).setValue(currentDate()).build());
        }
    }
}
