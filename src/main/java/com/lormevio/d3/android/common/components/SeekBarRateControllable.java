/*
 * A SeekBar that limits how fast a drag can move its progress. The bar registers itself as its own
 * change listener and forwards events to an outside listener stored by setOnSeekBarChangeListener.
 * During a drag, onProgressChanged measures speed in progress units per millisecond since the
 * measuring window started. When that speed exceeds maxRate in a controlled direction, the
 * progress is replaced by the capped position and a runnable is posted every 50 ms. The runnable
 * keeps stepping toward the finger's latched X until it reaches the finger or a bound, or the
 * touch ends. onTouchEvent supplies that X, and the start and stop tracking callbacks reset the
 * window and cancel the runnable.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

public class SeekBarRateControllable extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = SeekBarRateControllable.class.getName();

    /**
     * Stays -1 until the constructor reads styleable index 0, which defaults to 100.
     */
    protected double percentMaxRate = -1;
    protected int directionControllable = 0; // bit 1: control when increasing, bit 2: when decreasing
    private boolean controlAtIncrease = true;
    private boolean controlAtDecrease = true;
    private OnSeekBarChangeListener listener = null; // external observer to be notified of
                                                     // progress change

    private long tmStartSeek = 0; // time in millis when sliding started
    private long tmLastSeek = 0; // time in millis of last progress change
    private int prgStartSeek = 0; // position by progress when sliding started
    private int lastProgress = 0; // last progress set
    private float lastX = 0; // latched X of last touch event
    private float lastXBeforeTimer = 0; // X latched when the delayed update was scheduled

    /**
     * Progress units per millisecond, worked out in initialize.
     */
    private double maxRate = -1;
    /**
     * Null means no direction has been seen since the last drag ended.
     */
    private Boolean isIncrementing = null;
    private boolean isUserSliding = false; // is user sliding the seek bar?
    /**
     * Set by the runnable when it reaches a bound or catches up with the finger. The next user
     * move then restarts the measuring window from that point.
     */
    private boolean isResetRate = false;

    public SeekBarRateControllable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarRateControllable, 0,
                0);
        try {
            percentMaxRate = a.getFloat(0, 100f);
            // A default of 3 sets both bits, so drags are limited in both directions.
            directionControllable = a.getInt(1, 3);
        } finally {
            a.recycle();
        }
        // Runs after the attributes are read so that maxRate and the direction flags reflect them.
        initialize();
    }

    public SeekBarRateControllable(Context context) {
        this(context, null, android.R.attr.seekBarStyle);
    }

    public SeekBarRateControllable(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    private void initialize() {
        // Calls super's setter because this class's override only stores the outside listener. The
        // bar therefore always gets its own callbacks first.
        super.setOnSeekBarChangeListener(this);
        // maxRate is max × percentMaxRate / 1000. For example, a max of 1000 with percentMaxRate
        // 100 gives 100 progress units per millisecond.
        maxRate = (((double) getMax() * percentMaxRate) / 1000d);
        // Bit 1 enables the limit when increasing and bit 2 when decreasing; a value of 2 limits
        // decreasing drags only.
        controlAtIncrease = (directionControllable & 1) != 0;
        controlAtDecrease = (directionControllable & 2) != 0;
    }

    /**
     * setPercentMaxRate
     * 
     * @param _pctMaxRate
     *            maximum slide rate, relative to the track length
     */
    public void setPercentMaxRate(double _pctMaxRate) {
        this.percentMaxRate = _pctMaxRate;
        // maxRate depends on both percentMaxRate and max, so it is recomputed whenever either one
        // changes.
        initialize();
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        initialize();
    }

    public double getPercentMaxRate() {
        return percentMaxRate;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            // not from the user, just forward it
            if (listener != null) {
                listener.onProgressChanged(seekBar, progress, fromUser);
            }
            return;
        }
        isUserSliding = true;
        // Equal progress counts as not incrementing, so a repeated value is treated as moving
        // down.
        boolean newIsIncrementing = (progress > lastProgress);
        long tmNow = System.currentTimeMillis();
        // The first move of a drag only records the direction. A reversal or a pending reset
        // restarts the window at the current progress and time.
        if (isIncrementing == null) {
            isIncrementing = newIsIncrementing;
        } else if (isIncrementing.booleanValue() != newIsIncrementing || isResetRate) {
            isIncrementing = newIsIncrementing;
            prgStartSeek = progress;
            lastProgress = progress;
            tmStartSeek = System.currentTimeMillis();
            isResetRate = false;
        }
        boolean controlInCurrentDirection = (isIncrementing && controlAtIncrease)
                || (!isIncrementing && controlAtDecrease);
        double rate;
        // Speed is distance over elapsed time. For example, starting at 100 and reaching 400 after
        // 10 ms gives 30 units per millisecond.
        if (tmNow > tmStartSeek) {
            rate = (1d * (double) Math.abs(progress - prgStartSeek)) / (tmNow - tmStartSeek);
        } else if (tmNow == tmStartSeek) {
            // For zero elapsed time, one millisecond is assumed. tmNow is advanced so that
            // calculateMaxRateProgress, which requires a time after the start, returns a real
            // position instead of -1.
            tmNow = tmStartSeek + 1;
            rate = (double) Math.abs(progress - prgStartSeek);
        } else {
            // A clock earlier than the window start drops the event without notifying the
            // listener.
            return;
        }
        if (rate <= maxRate || !controlInCurrentDirection) {
            lastProgress = progress;
        } else {
            // rate too fast, limit advancing velocity go incremental progress based on calculated
            // maximum rate.
            lastProgress = calculateMaxRateProgress(tmNow);
            // setProgress called from code reports fromUser as false, so that callback takes the
            // plain forwarding branch at the top.
            setProgress(lastProgress);
        }
        if (listener != null) {
            listener.onProgressChanged(seekBar, lastProgress, fromUser);
        }
        // Posting the runnable lets the bar keep advancing toward the finger even while the finger
        // is held still.
        if (controlInCurrentDirection) {
            detectDelayedProgressUpdate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!removeCallbacks(detectDelayedProgressUpdate)) {
            AppLogger.w(TAG, "onStartTrackingTouch COULDN'T REMOVE detectDelayedProgressUpdate CALLBACK");
        }
        isUserSliding = true;
        isResetRate = false;
        // The drag's starting position and time become the baseline for the first speed
        // measurement.
        lastProgress = prgStartSeek = seekBar.getProgress();
        tmLastSeek = tmStartSeek = System.currentTimeMillis();
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!removeCallbacks(detectDelayedProgressUpdate)) {
            AppLogger.w(TAG, "onStopTrackingTouch COULDN'T REMOVE detectDelayedProgressUpdate CALLBACK");
        }
        isUserSliding = false;
        isResetRate = false;
        prgStartSeek = 0; // position by progress when sliding started
        lastProgress = 0; // last progress set
        tmLastSeek = tmStartSeek = 0; // time in millis when sliding started
        // Null lets the first move of the next drag set the direction without restarting the
        // window.
        isIncrementing = null;
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }

    public boolean isUserSliding() {
        return isUserSliding;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // super is not called, so the bar remains the listener registered with SeekBar.
        listener = l;
    }

    /**
     * calculateMaxRateProgress
     * 
     * @param timeMs
     * @return the calculated progress based on the maximum rate, clamped to 0 and max; -1 if
     *         timeMs is not after the start of sliding
     */
    private int calculateMaxRateProgress(long timeMs) {
        int retProgress = -1;
        if (timeMs > tmStartSeek) {
            // For example, a start of 100, a maxRate of 2 and 50 ms later while increasing gives
            // 200; the result is then clamped to the range 0 to max.
            retProgress = (int) ((double) prgStartSeek + ((double) (isIncrementing ? 1 : -1)
                    * maxRate * (double) (timeMs - tmStartSeek)));
            if (retProgress > getMax()) {
                retProgress = getMax();
            } else if (retProgress < 0) {
                retProgress = 0;
            }
        }
        return retProgress;
    }

    /**
     * Repeatedly advances a capped drag by the allowed amount until it meets the finger.
     */
    private Runnable detectDelayedProgressUpdate = new Runnable() {
        @Override
        public void run() {
            if (!isUserSliding) {
                return;
            }
            boolean controlInCurrentDirection = (isIncrementing && controlAtIncrease)
                    || (!isIncrementing && controlAtDecrease);
            if (controlInCurrentDirection) {
                int newProgress;
                long tmNow = System.currentTimeMillis();
                int progress = getProgress();
                // At max while increasing, or at 0 while decreasing, the runnable stops and flags
                // a reset instead of rescheduling.
                if ((progress == getMax() && isIncrementing)
                        || (progress == 0 && !isIncrementing)) {
                    // handle bumper
                    isResetRate = true;
                    return;
                }
                boolean reset = false;
                // Steps only if more than 40 ms have passed since the last post. With the 50 ms
                // delay, a normal run qualifies, but a run following a fresh reschedule does not.
                if (tmNow - tmLastSeek > 40) {
                    // generate a moving progress until user stops moving his finger
                    newProgress = calculateMaxRateProgress(tmNow);
                    // draw seekbar based on rate desired, but don't move past the finger position
                    int newX = progressToX(newProgress);
                    // If the capped position would pass the finger, it snaps to the finger's
                    // progress and the chain ends.
                    if ((isIncrementing && newX > lastX) || (!isIncrementing && newX < lastX)) {
                        newProgress = xToProgress(lastX);
                        isResetRate = true;
                        reset = true;
                    }

                    lastProgress = newProgress;
                    setProgress(newProgress);
                    if (listener != null) {
                        listener.onProgressChanged(SeekBarRateControllable.this, newProgress, true);
                    }
                    if (!reset) {
                        detectDelayedProgressUpdate();
                    }
                }
            }
        }
    };

    private void detectDelayedProgressUpdate() {
        // Any pending run is removed first, so at most one runnable is queued at a time.
        if (!removeCallbacks(detectDelayedProgressUpdate)) {
            AppLogger.w(TAG, "detectDelayedProgressUpdate COULDN'T REMOVE CALLBACK");
        }
        tmLastSeek = System.currentTimeMillis();
        lastXBeforeTimer = lastX;
        if (!postDelayed(detectDelayedProgressUpdate, 50)) {
            AppLogger.w(TAG, "detectDelayedProgressUpdate POST RUNNABLE");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        // X is latched on DOWN at any time and on MOVE only during a drag. It is in view pixels,
        // for the runnable's finger comparison.
        if (isUserSliding) {
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        }
        return super.onTouchEvent(event);
    }

    private int progressToX(int progress) {
        // Maps progress linearly onto the view width. For example, a width of 500 and a max of
        // 1000 put progress 200 at X 100.
        return (int) ((1d * (double) getWidth()) * (1d * (double) progress) / (double) getMax());
    }

    private int xToProgress(float x) {
        // The inverse mapping, so X 100 on the same bar gives progress 200.
        return (int) (((float) getMax() * x) / (float) getWidth());
    }
}
