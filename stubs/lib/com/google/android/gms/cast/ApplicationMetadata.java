/*
 * Stand-in for com.google.android.gms.cast.ApplicationMetadata (Google Play services cast), which
 * no registry serves. The app only passes it on and logs it.
 */
package com.google.android.gms.cast;

/**
 * The receiver application running on the device.
 */
public final class ApplicationMetadata {

    private final String mApplicationId;

    public ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{" + mApplicationId + "}";
    }
}
