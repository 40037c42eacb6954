package com.evlalio.android;

import android.os.Handler;
import android.os.Looper;

import com.evlalio.android.event.ActionListener;

/**
 * Calls an {@link ActionListener} on the main thread after a delay, once or every delay while
 * repeating.
 */
public class Timer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int delay;
    private final boolean repeat;
    private final ActionListener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (repeat) {
                handler.postDelayed(this, delay);
            } else {
                running = false;
            }
            listener.onAction();
        }
    };

    /**
     * @param delay    milliseconds from start (and between calls when repeating)
     * @param repeat   true to keep calling until stop
     * @param listener called on the main thread
     */
    public Timer(int delay, boolean repeat, ActionListener listener) {
        this.delay = delay;
        this.repeat = repeat;
        this.listener = listener;
    }

    /**
     * Starts the countdown again from the full delay.
     */
    public void start() {
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, delay);
    }

    /**
     * Cancels a pending call.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        running = false;
    }

    /**
     * True from start until the single call has run or stop was called.
     */
    public boolean isRunning() {
        return running;
    }
}
