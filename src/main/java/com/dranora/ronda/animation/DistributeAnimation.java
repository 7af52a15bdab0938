/*
 * Builds one animation that slides an ImageView between its own position and another view's
 * position, with optional scaling and blinking. The constructor works out the pixel offset between
 * the two views, chooses the direction from DirectionEnum, and adds the parts. Translation and
 * scale share one duration taken from Prefs.DURATION plus a speed bonus, while the blink keeps its
 * own fixed timing.
 */
package com.dranora.ronda.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dranora.ronda.enumeration.DirectionEnum;
import com.dranora.ronda.utils.Prefs;

public class DistributeAnimation extends AnimationSet {

    private final ImageView animatedView;
    private int duration;

    public DistributeAnimation(final ImageView img, final ImageView relative, final DirectionEnum direction,
                               final boolean includeSA, final boolean includeBlink, final int relativeSpeed){
        // Passing true makes every child animation use the set's interpolator.
        super(true);
        animatedView = img;

        // Offsets come from each view's layout position; before layout these are 0, so the offset
        // is 0.
        final int left = relative.getLeft() - img.getLeft();
        final int top = relative.getTop() - img.getTop();

        // The duration must be set here, before getTranslation and getScalable read it.
        duration = Prefs.DURATION;
        // Each speed step adds 100 ms; relativeSpeed 3 adds 300 ms to Prefs.DURATION.
        duration += (relativeSpeed*100);

        // FROM starts at the other view's offset, ends in place and grows from 0 to full size.
        // Otherwise the view moves out to that offset and shrinks to half.
        if(direction == DirectionEnum.FROM){
            addAnimation(getTranslation(left, 0.0f, top, 0.0f));
            if(includeSA){
                addAnimation(getScalable(0, 1.0f, 0, 1.0f, left, top));
            }
        }else {
            addAnimation(getTranslation(0.0f, left, 0.0f, top));
            if(includeSA){
                addAnimation(getScalable(1.0f, 0.5f, 1.0f, 0.5f, left, top));
            }
        }

        if(includeBlink){
            addAnimation(getBlink());
        }

    }

    private Animation getTranslation(final float fromXDelta, final float toXDelta, final float fromYDelta, final float toYDelta){
        final TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        ta.setDuration(duration);
        return ta;
    }

    /**
     * The pivot (x, y) is given in pixels from the view's own left and top, so scaling centres on
     * the offset point.
     */
    private Animation getScalable(final float fromX, final float toX, final float fromY, final float toY, final int x, final int y){
        final ScaleAnimation sa = new ScaleAnimation(fromX, toX, fromY, toY, x, y);
        sa.setDuration(duration);
        return sa;
    }

    private Animation getBlink(){
        final AlphaAnimation aa = new AlphaAnimation(1, 0.5f);
        // Four 200 ms fades in all, about 800 ms, independent of the translation duration.
        aa.setDuration(200);
        aa.setRepeatCount(3);
        return aa;
    }

    public ImageView getAnimatedView() {
        return animatedView;
    }
}
