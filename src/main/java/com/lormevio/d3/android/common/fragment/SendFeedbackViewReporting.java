/*
 * Holds one shared reporting object for the feedback screen. Each init call creates it if absent
 * and then replaces its weak activity reference and tag, while getInstance throws
 * IllegalAccessError until init has run. Each report rebuilds the common properties for the
 * sendfeedback page, posts a ReportingEvent (viewed or sent) at info level, and sends a Mixpanel
 * event.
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

class SendFeedbackViewReporting {

    /**
     * Weak, so the static singleton does not keep the activity alive; get() returns null once the
     * activity is collected.
     */
    private WeakReference<Activity> activity;
    private String TAG;
    protected Hashtable<String, String> eventproperties;

    private static SendFeedbackViewReporting reporting;

    private SendFeedbackViewReporting() {

    }

    public static void init(String TAG, Activity activity) {
        if (reporting == null) {
            reporting = new SendFeedbackViewReporting();
        }
        reporting.activity = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    public static SendFeedbackViewReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    /**
     * Writes the same value under both the evar and the prop key; it needs eventproperties to have
     * been built by a report call first.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value) {
        eventproperties.put(property.getEvarFor(), value);
        eventproperties.put(property.getPropFor(), value);
    }

    public void reportUpdated() {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventHelper.ReportingEventPageName.sendfeedback.getValue());

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.viewed.getCode(), ReportingEventHelper.ReportingEventNumber.viewed.getEvent(),
                ReportingEvent.ReportingEventLevel.info, eventproperties));

        //BEGIN MIXPANEL
        MixpanelHelper.getHelperInstance().sendTopic(MixpanelReporting.Event.topic_selected, null, null, "Send Feedback");
        //END MIXPANEL

    }


    /**
     * The category and text go only to Mixpanel; the posted event carries just the common
     * properties.
     */
    public void reportFeedbackSent(String feedbackCategory, String txt) {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventHelper.ReportingEventPageName.sendfeedback.getValue());

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.sent.getCode(), ReportingEventHelper.ReportingEventNumber.sent.getEvent(),
                ReportingEvent.ReportingEventLevel.info, eventproperties));

        //BEGIN MIXPANEL
        MixpanelHelper.getHelperInstance().sendFeedbackSent(feedbackCategory, txt);
    }
}
