/*
 * Stand-in for com.crashlytics.android.Crashlytics (crash reporting), which no registry serves.
 * Nothing is reported anywhere: what it is sent is logged under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public static void logException(Throwable throwable) {
        Log.i(TAG, "logException", throwable);
    }

    @Override
    public String toString() {
        return TAG;
    }
}
