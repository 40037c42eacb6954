/*
 * Stand-in for com.adobe.adobepass.accessenabler.models.Mvpd (Adobe Pass AccessEnabler), which no
 * registry serves.
 */
package com.adobe.adobepass.accessenabler.models;

/**
 * A TV provider the user can sign in with.
 */
public class Mvpd {

    private final String mId;
    private final String mDisplayName;

    public Mvpd(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String toString() {
        return "Mvpd{" + mId + "}";
    }
}
