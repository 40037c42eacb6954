/*
 * Keeps one shared reporting object for the privacy policy screen and sends a viewed event for it.
 * init must run before getInstance. init creates the object only once, but every call replaces the
 * tag and the activity that events are built from.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Reporting class to handle Privacy Policy View reporting
 */
class PrivacyPolicyReporting {
    /**
     * Created by the first init call and reused by every later call.
     */
    private static PrivacyPolicyReporting reporting;
    private String TAG;
    /**
     * Held weakly so the shared object does not keep a finished activity alive; get() may return
     * null once the activity is collected.
     */
    private WeakReference<Activity> activity;
    protected Hashtable<String, String> eventproperties;

    private PrivacyPolicyReporting() {
    }

    public static void init(String TAG, Activity activity) {
        if (reporting == null) {
            reporting = new PrivacyPolicyReporting();
        }
        reporting.activity = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    public static PrivacyPolicyReporting getInstance() {
        if (reporting == null) {
            // Calling getInstance before any init throws IllegalAccessError.
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value) {
        eventproperties.put(property.getEvarFor(), value);
        eventproperties.put(property.getPropFor(), value);
    }

    public void reportViewed() {
        // Builds the common properties for the privacy policy page and posts them as a viewed
        // event. It then sends a topic selection labelled Privacy to Mixpanel.
        Hashtable<String, String> eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventHelper.ReportingEventPageName.privacypolicy.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.viewed.getCode(), ReportingEventHelper.ReportingEventNumber.viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().sendTopic(MixpanelReporting.Event.topic_selected, null, null, "Privacy");
    }
}
