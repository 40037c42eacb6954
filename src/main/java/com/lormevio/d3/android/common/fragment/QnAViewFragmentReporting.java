/*
 * Keeps one shared reporting object for the FAQ screen and sends an event when a question is
 * opened. init must run before getInstance; it creates the object once, and each call replaces the
 * tag and the weakly held activity. reportQuestionInspected rebuilds the shared event properties
 * for the FAQ page and adds the question text. It then posts the event and sends the same text as
 * a Mixpanel topic.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.serializable.QuestionAnswer;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class QnAViewFragmentReporting {
    /**
     * Created on the first init call and reused by all later calls.
     */
    private static QnAViewFragmentReporting reporting;
    private String TAG;
    private WeakReference<Activity> activity;
    protected Hashtable<String, String> eventproperties;

    private QnAViewFragmentReporting() {

    }

    public static void init(String TAG, Activity activity) {
        if(reporting == null) {
            reporting = new QnAViewFragmentReporting();
        }
        reporting.activity = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;

    }

    public static QnAViewFragmentReporting getInstance() {
        if(reporting == null) {
            // Calling getInstance before any init throws IllegalAccessError.
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    /**
     * Writes the same value under both the evar key and the prop key of the property.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value) {
        eventproperties.put(property.getEvarFor(), value);
        eventproperties.put(property.getPropFor(), value);
    }

    public void reportQuestionInspected(QuestionAnswer question_answer, int topic_position) {

        String topic_string;

        // The properties are rebuilt on every call, so values from an earlier question do not
        // carry over.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventHelper.ReportingEventPageName.faq.getValue());

        // Questions longer than 40 characters are truncated to 37 plus an ellipsis
        if (question_answer.getQuestion().get(topic_position).length() > 40) {
            // For example, a 50-character question becomes its first 37 characters plus the
            // ellipsis, 40 characters in all; a question of exactly 40 characters is sent
            // unchanged.
            topic_string = question_answer.getQuestion().get(topic_position).substring(0, 37) + "...";
            setReportingValue(ReportingEventHelper.ReportingEventProperty.faq_question, topic_string);
        } else {
            topic_string = question_answer.getQuestion().get(topic_position);
            setReportingValue(ReportingEventHelper.ReportingEventProperty.faq_question, topic_string);
        }

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.question_inspected.getCode(), ReportingEventHelper.ReportingEventNumber.question_inspected.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));

        // Mixpanel receives the same, possibly shortened, text as the topic.
        MixpanelHelper.getHelperInstance().sendTopic(MixpanelReporting.Event.topic_selected, null, topic_string, null);

    }
}
