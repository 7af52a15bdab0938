package com.dranora.ronda.animation;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counts down from the start count to 1, showing the drawable hop_number_<n> for each value, then
 * hides the view.
 */
public class CountDownAnimation {

    public interface CountDownListener {
        /**
         * Called when the count down starts.
         *
         * @param countDownAnimation
         */
        public void onCountDownStart(CountDownAnimation countDownAnimation);

        /**
         * Called before each count down value is shown.
         *
         * @param countDownAnimation
         */
        public void onCountDownEachStart(CountDownAnimation countDownAnimation, int value);

        /**
         * Called when the count down ends.
         *
         * @param countDownAnimation
         */
        public void onCountDownEnd(CountDownAnimation countDownAnimation);

    }

    private CountDownListener mListener;
    private ImageView mImageView;

    private Animation mAnimation;

    private Handler mHandler;

    private int mCurrentCount;
    private int mStartCount;

    private static final int EACH_ANIMATION_DURATION = 800;

    private boolean running;

    /**
     * Maps the suffix after "hop_number_" to its drawable id, for example "hop_number_3" becomes
     * key "3".
     */
    private final Map<String, Integer> countdownValues = new HashMap<>();

    public CountDownAnimation(ImageView imageView, int startCount) {
        this.mHandler = new Handler();
        this.running = false;
        this.mImageView = imageView;
        this.mStartCount = startCount;
        this.mAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAnimation.setDuration(EACH_ANIMATION_DURATION);

        final String pattern = "^hop_number_.*";
        final Pattern pCountDown = Pattern.compile(pattern);

        try{

            // If the lookup fails, the error is only printed and the map stays empty.
            final Class dClass = Class.forName("com.dranora.ronda.R$drawable");
            final Field[] fields = dClass.getDeclaredFields();

            for (Field f : fields) {
                final String fName = f.getName();
                // The fields are static, so the object passed to get is ignored.
                final Object fp = f.get(dClass);

                if(fp instanceof Integer) {
                    final Matcher mCountDown = pCountDown.matcher(fName);
                    if (mCountDown.matches()) {
                        countdownValues.put(fName.split("hop_number_")[1], (int)fp);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Start CountDown Timer
     */
    public void start() {
        // Drops runs still queued from an earlier start so two schedules never interleave.
        mHandler.removeCallbacks(mCountDown);
        // Every value from the start count down to 1 needs a matching drawable, or the null lookup
        // fails on unboxing.
        mImageView.setImageResource(countdownValues.get(String.valueOf(mStartCount)));
        mImageView.setVisibility(View.VISIBLE);
        mCurrentCount = mStartCount;
        // One immediate run plus one per value. With start count 3, runs fall at 0, 800, 1600 and
        // 2400 ms: they show 3, 2 and 1, and the last one hides the view.
        mHandler.post(mCountDown); // Start right away, don't wait for first delay
        for (int i = 1; i <= mStartCount; i++) {
            mHandler.postDelayed(mCountDown, i * EACH_ANIMATION_DURATION);
        }
    }

    /**
     * Cancel CountDown Timer
     */
    public void cancel() {
        // Pending runs are removed, so onCountDownEnd is not called after a cancel.
        mHandler.removeCallbacks(mCountDown);
        this.running = false;
        mImageView.setImageResource(0);
        mImageView.setVisibility(View.GONE);
    }

    /**
     * Stop CountDown Timer
     */
    public void stop() {
        cancel();
    }


    private final Runnable mCountDown = new Runnable() {

        @Override
        public void run() {
            if (mCurrentCount > 0) {
                if (mListener != null) {
                    mListener.onCountDownEachStart(CountDownAnimation.this, mCurrentCount);
                }
                // For the first value, onCountDownEachStart fires before onCountDownStart.
                if(mCurrentCount == mStartCount){
                    CountDownAnimation.this.running = true;
                    if (mListener != null) {
                        mListener.onCountDownStart(CountDownAnimation.this);
                    }
                }
                mImageView.setImageResource(countdownValues.get(String.valueOf(mCurrentCount)));
                mImageView.startAnimation(mAnimation);
                mCurrentCount--;
            } else {
                mImageView.setVisibility(View.GONE);
                CountDownAnimation.this.running = false;
                if (mListener != null) {
                    mListener.onCountDownEnd(CountDownAnimation.this);
                }
            }

        }
    };

    /**
     * Set count down animation, default is alpha from 1 to 0
     *
     * @param animation CountDown animation
     */
    public void setAnimation(Animation animation) {
        this.mAnimation = animation;
        // A zero duration falls back to 800 ms so each value stays visible.
        if (mAnimation.getDuration() == 0) {
            mAnimation.setDuration(EACH_ANIMATION_DURATION);
        }
    }

    /**
     * Get CountDown animation
     *
     *
     * @return Animation
     */
    public Animation getAnimation() {
        return this.mAnimation;
    }


    /**
     * Set start count down number
     *
     * @param startCount start count down number
     */
    public void setStartCount(int startCount) {
        // Read by the next start() and by the running countdown's first-value check.
        this.mStartCount = startCount;
    }

    /**
     * Get start count down number
     *
     * @return start count down number
     */
    public int getStartCount() {
        return this.mStartCount;
    }

    /**
     * Get if the count down is running or not
     *
     * @return
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Set count down listener
     *
     * @param listener count down listener
     */
    public void setCountDownListener(CountDownListener listener) {
        this.mListener = listener;
    }

    /**
     * Get ImageView
     *
     * @return ImageView
     */
    public ImageView getImageView() {
        return this.mImageView;
    }
}
