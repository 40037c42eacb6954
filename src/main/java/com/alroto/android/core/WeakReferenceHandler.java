package com.alroto.android.core;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner (an activity, fragment or service) only weakly, so a queued message
 * does not keep the owner alive. Messages that arrive after the owner is gone are dropped.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> reference;

    /**
     * Runs on the looper of the thread that creates it.
     */
    public WeakReferenceHandler(T reference) {
        this.reference = new WeakReference<T>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = reference.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    /**
     * Called for each message while the owner is still alive.
     */
    protected abstract void handleMessage(T reference, Message msg);
}
