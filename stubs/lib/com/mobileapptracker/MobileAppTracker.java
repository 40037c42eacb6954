/*
 * Stand-in for com.mobileapptracker.MobileAppTracker (attribution tracking), which no registry
 * serves. Actions are logged, with the user set before, under the tag "MobileAppTracker".
 */
package com.mobileapptracker;

import android.util.Log;

public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";

    private static MobileAppTracker sInstance;

    private String mUserEmail;
    private String mUserName;
    private String mUserId;

    private MobileAppTracker() {
    }

    public static synchronized MobileAppTracker getInstance() {
        if (sInstance == null) {
            sInstance = new MobileAppTracker();
        }
        return sInstance;
    }

    public void setUserEmail(String userEmail) {
        mUserEmail = userEmail;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void measureAction(String action) {
        Log.i(TAG, "measureAction " + action + " userId=" + mUserId + " userName=" + mUserName
                + " userEmail=" + mUserEmail);
    }
}
