package com.evlalio.android.util;

import android.os.AsyncTask;

import com.evlalio.util.AsyncCallback;

/**
 * AsyncTask whose work is {@link #doTask} and whose outcome goes to an {@link AsyncCallback} on the
 * UI thread: onSuccess with the result, or onFailure with the exception doTask threw.
 */
public abstract class AbstractTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final AsyncCallback<Result> callback;
    private Exception error;

    protected AbstractTask(AsyncCallback<Result> callback) {
        this.callback = callback;
    }

    protected abstract Result doTask(Params... params) throws Exception;

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doTask(params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback == null) return;
        if (error != null) {
            callback.onFailure(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
