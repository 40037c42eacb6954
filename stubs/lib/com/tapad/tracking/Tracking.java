/*
 * Stand-in for com.tapad.tracking.Tracking (Tapad install tracking), which no registry serves.
 * Events are logged under the tag "Tracking" and sent nowhere.
 */
package com.tapad.tracking;

import android.content.Context;
import android.util.Log;

public class Tracking {

    private static final String TAG = "Tracking";

    private static final TrackingService SERVICE = new TrackingService() {
        @Override
        public void onEvent(String event) {
            Log.i(TAG, "onEvent " + event);
        }
    };

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static TrackingService get() {
        return SERVICE;
    }

    /**
     * Takes the tracking events.
     */
    public interface TrackingService {
        void onEvent(String event);
    }
}
