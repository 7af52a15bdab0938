/*
 * Fades an ImageView between full and half opacity several times, then clears its image once the
 * blinking ends.
 */
package com.dranora.ronda.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class BlinkAnimation extends AlphaAnimation implements Animation.AnimationListener {

    private final ImageView animatedView;

    public BlinkAnimation(final ImageView animatedView){
        // Alpha goes from 1 to 0.5. With a repeat count of 3 the fade plays four times at 1000 ms
        // each, about 4 s before onAnimationEnd.
        super(1, 0.5f);
        setRepeatCount(3);
        setDuration(1000);
        this.animatedView = animatedView;
        // The animation is its own listener, which is why onAnimationEnd can cast its argument
        // back to BlinkAnimation.
        setAnimationListener(this);
    }

    /**
     * {@inheritDoc}
     */
    public void onAnimationStart(final Animation animation) {}

    /**
     * {@inheritDoc}
     */
    public void onAnimationRepeat(final Animation animation) {}

    /**
     * {@inheritDoc}
     */
    public void onAnimationEnd(final Animation animation) {
        ((BlinkAnimation)animation).getAnimatedView().setImageResource(0);
    }

    ImageView getAnimatedView() {
        return animatedView;
    }

}
