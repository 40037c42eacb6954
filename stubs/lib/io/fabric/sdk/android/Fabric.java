/*
 * Stand-in for io.fabric.sdk.android.Fabric, which no registry serves. It starts nothing; the
 * kits it was given are logged under the tag "Fabric".
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        Log.i(TAG, "with " + Arrays.toString(kits));
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }
}
