/*
 * Looks up, on its own thread, the time a SpiceManager cache entry was stored and hands it to a
 * listener. The constructor captures the manager, data class and cache key; execute() starts the
 * thread, and run() waits up to one second for the date, then calls the listener on this worker
 * thread.
 */
package com.lormevio.d3.coresdk.android.catalog.manager;

import com.lormevio.d3.coresdk.android.util.D3Log;
import com.octo.android.robospice.SpiceManager;

import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CacheDateHelper extends Thread {

    private static final String TAG = CacheDateHelper.class.getSimpleName();

    public interface DateListener {
        void OnDateReady(Date date);
    }

    private SpiceManager spiceManager;
    private String cacheKey;
    private Class<?> clazz;
    private DateListener listener;

    public CacheDateHelper(SpiceManager manager, Class clazz, String cacheKey, DateListener listener) {
        this.spiceManager = manager;
        this.clazz = clazz;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    private Future<Date> future;

    @Override
    public void run() {
        Date date = null;
        try {
            future = spiceManager.getDateOfDataInCache(clazz, cacheKey);
            // Any failure or timeout lands in the catch, which cancels the pending lookup and
            // leaves date null, so the listener still fires but receives null.
            date = future.get(1000, TimeUnit.MILLISECONDS);

        } catch (Exception ex) {

            // Check for future, if future is not null then cancel the future
            if (future != null)
                future.cancel(true);
        }

        D3Log.i(TAG, "EXECUTE " + cacheKey + "    " + date);

        if (listener != null)
            listener.OnDateReady(date);

    }

    public void execute() {
        start();
    }
}
