/*
 * Sends the analytics for a viewed FAQ topic through one process-wide instance. init must be
 * called before getInstance; it creates the instance once and on each call replaces the weakly
 * held Activity and the TAG sent with events. reportUpdated builds fresh common properties for the
 * faq page, adds the topic and posts a topic_inspected ReportingEvent at info level and a Mixpanel
 * topic_selected event.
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

class QuestionViewFragmentReporting {

    private static QuestionViewFragmentReporting reporting = null;

    private String TAG;

    protected Hashtable<String, String> eventproperties;

    /**
     * Held weakly, so this instance does not keep a finished Activity alive.
     */
    private WeakReference<Activity> activity;

    private QuestionViewFragmentReporting()
    {
    }

    public static void init(String TAG, Activity activity)
    {
        if (reporting == null)
        {
            reporting = new QuestionViewFragmentReporting();
        }
        reporting.activity = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    public static QuestionViewFragmentReporting getInstance()
    {
        if (reporting == null)
        {
            // Thrown when init was never called in this process.
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value)
    {
        // The same value goes under both the evar key and the prop key of the property.
        eventproperties.put(property.getEvarFor(), value);
        eventproperties.put(property.getPropFor(), value);
    }

    public void reportUpdated(String topic_string)
    {
    	// Replaced on every report, so properties from an earlier call never carry over;
    	// setReportingValue needs this map set first.
    	eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventHelper.ReportingEventPageName.faq.getValue());

    	setReportingValue(ReportingEventHelper.ReportingEventProperty.faq_topic, topic_string);
		
		ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.topic_inspected.getCode(), ReportingEventHelper.ReportingEventNumber.topic_inspected.getEvent(), ReportingEvent.ReportingEventLevel.info, this.eventproperties));
	
    	MixpanelHelper.getHelperInstance().sendTopic(MixpanelReporting.Event.topic_selected, topic_string, null, null);
    }    
}
