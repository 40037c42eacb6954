package com.evlalio.util;

/**
 * Receives the outcome of background work on the UI thread: its result, or the error that ended it.
 */
public interface AsyncCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception error);
}
