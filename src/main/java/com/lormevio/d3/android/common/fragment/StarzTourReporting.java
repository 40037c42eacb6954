/*
 * Sends reporting events for the welcome tour through one lazily created instance that holds a tag
 * and a weak reference to an activity. init() must be called before getInstance(), which throws
 * IllegalAccessError otherwise, and each init() replaces the tag and the activity. reportViewed
 * posts a "viewed" event with the common page properties and then sends a Mixpanel topic of
 * "Tour".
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

class StarzTourReporting {

    private static StarzTourReporting reporting;
    private String TAG;
    /**
     * A weak reference, so reporting does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activity;

    protected Hashtable<String, String> eventproperties;

    private StarzTourReporting() {

    }

    public static void init(String TAG, Activity activity) {
        if (reporting == null) {
            reporting = new StarzTourReporting();
        }
        reporting.activity = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    public static StarzTourReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    /**
     * Writes the same value under both the eVar and the prop key; eventproperties must first be
     * set by reportViewed.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty eventProperty, String value) {
        eventproperties.put(eventProperty.getEvarFor(), value);
        eventproperties.put(eventProperty.getPropFor(), value);
    }

    public void reportViewed(){
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventHelper.ReportingEventPageName.welcometour.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.viewed.getCode(), ReportingEventHelper.ReportingEventNumber.viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().sendTopic(MixpanelReporting.Event.topic_selected, null, null, "Tour");
    }
}
