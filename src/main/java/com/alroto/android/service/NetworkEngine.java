/*
 * Runs submitted runnables on new threads, starting at most MAX_CONNECTIONS at a time and holding
 * the rest in a FIFO queue. execute queues a runnable and starts it when a slot is free. Each
 * runnable must then call didComplete, which frees its slot, updates state and progress, and
 * starts the next queued one. All list changes happen in synchronized methods, and getInstance
 * supplies the single shared engine that RequestBase reports to.
 */
package com.alroto.android.service;

import android.util.Log;

import com.alroto.android.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

public class NetworkEngine {
    private final String TAG = this.getClass().getSimpleName();
    public static final int MAX_CONNECTIONS = 4;
    /**
     * Runnables currently on a thread. Vector.contains and remove use equals, so two equal
     * runnables count as the same entry.
     */
    private Vector<Runnable> active = new Vector<Runnable>();
    /**
     * Runnables waiting for a free slot, in submission order.
     */
    private Vector<Runnable> queue = new Vector<Runnable>();
    private int counter = 0;
    /**
     * Volatile so polling threads see the latest value: 10 once a runnable starts, 100 when all
     * work is done.
     */
    private volatile int progress = 0;
    private int state;
    private static NetworkEngine instance;
    public static final int STATE_COMPLETE = 101;
    public static final int STATE_RUNNING = 100;
    public static final int STATE_NOT_RUNNING = 102;

    public NetworkEngine() {
    }

    public synchronized void execute(Runnable td) {
        // A submission while nothing is active resets the state to NOT_RUNNING until startNext launches something.
        if (active.isEmpty()) {
            this.setState(NetworkEngine.STATE_NOT_RUNNING);
        }
        queue.add(td);
        AppLogger.log(TAG, "Engine Adding " + td, Log.INFO);
        // Starts at once only while the active count is below MAX_CONNECTIONS. Otherwise the
        // runnable waits in the queue for a didComplete call.
        if (active.size() < MAX_CONNECTIONS) {
            startNext();
        }
    }

    // Starts the first queued runnable that is not already active
    private synchronized void startNext() {
        if (!queue.isEmpty()) {
            Runnable td;
            Iterator<Runnable> i = queue.iterator();
            while (i.hasNext()) {
                td = i.next();
                AppLogger.log(TAG, "In Queue: " + queue.contains(td), Log.INFO);
                // A runnable equal to one already active is skipped and stays queued, so this
                // engine never runs the same request twice at once. The loop stops after starting
                // one runnable.
                if (!active.contains(td)) {
                    queue.remove(td);
                    active.add(td);
                    this.setState(NetworkEngine.STATE_RUNNING);
                    this.setProgress(10);
                    AppLogger.log(TAG, "Executing " + td, Log.INFO);
                    Thread thread = new Thread(td);
                    thread.setPriority(Thread.NORM_PRIORITY);
                    thread.start();
                    break;
                }
            }
        }
    }

    public synchronized void didComplete(Runnable td) {
        AppLogger.log(TAG, "Engine finishing " + td, Log.INFO);
        active.remove(td);

        // The last active runnable has finished and nothing waits, so report completion and empty both lists.
        if (this.active.size() == 0 && this.queue.isEmpty()) {
            AppLogger.log(TAG, "************THEADS COMPLETE!!!*************", Log.INFO);
            this.setState(NetworkEngine.STATE_COMPLETE);
            this.setProgress(100);
            counter = 0;
            queue.removeAllElements();
            active.removeAllElements();
            AppLogger.log(TAG, "ACTIVE THREAD COUNT: " + active.size(), Log.INFO);
        } else {
            AppLogger.log(TAG, "ACTIVE THREAD COUNT: " + active.size(), Log.INFO);
            this.setState(NetworkEngine.STATE_RUNNING);
        }
        // Called in both branches so a waiting runnable takes the slot just freed. On an empty
        // queue it does nothing.
        startNext();
    }

    /**
     * Drops both lists without stopping threads already running, and leaves state and progress
     * unchanged.
     */
    public synchronized void resetEngine() {
        active.removeAllElements();
        queue.removeAllElements();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public int getActiveCount() {
        return this.active.size();
    }

    public int getQueueCount() {
        return this.queue.size();
    }

    public static NetworkEngine getInstance() {
        synchronized (NetworkEngine.class) {
            if (instance == null) instance = new NetworkEngine();
        }
        return instance;
    }
}
