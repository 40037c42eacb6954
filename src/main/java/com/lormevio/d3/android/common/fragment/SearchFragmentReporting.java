/*
 * Keeps one shared reporting object for the search screen. init creates it on the first call and,
 * on every call, replaces the activity reference and tag. getInstance throws IllegalAccessError
 * until init has run. reportSearched builds the page's common properties, stores the term and the
 * count under two keys each, posts the event to the reporting manager and passes the same data to
 * a second analytics helper.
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

/** Hide all the reporting behind a clear singleton class.
 */

class SearchFragmentReporting {

    private static SearchFragmentReporting reporting;

    private String TAG;
    /**
     * Held weakly, so get() can return null once the activity is gone, and that null is passed on
     * as is.
     */
    private WeakReference<Activity> activity;
    /**
     * Rebuilt by each report method; setReportingValue depends on it already being set.
     */
    protected Hashtable<String, String> eventproperties;

    private SearchFragmentReporting() {
    }

    /** must call init once when activity initializes.
     * @param activity - the activity who you are logging for
     */
    public static void init(String TAG, Activity activity) {
        if (reporting == null) {
            reporting = new SearchFragmentReporting();
        }
        // Overwritten on every call, so reports use the activity that called init most recently.
        reporting.activity = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    /** call this after calling init
     */
    public static SearchFragmentReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }

        return reporting;
    }

    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value) {
        // The same value is stored under both keys the property provides.
        eventproperties.put(property.getEvarFor(), value);
        eventproperties.put(property.getPropFor(), value);
    }

    public void reportViewed() {

        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventHelper.ReportingEventPageName.search.getValue());

        ReportingManagerFactory.getInstance().postEvent(
                new ReportingEvent(
                        TAG,
                        ReportingEventHelper.ReportingEventNumber.viewed.getCode(),
                        ReportingEventHelper.ReportingEventNumber.viewed.getEvent(),
                        ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportSearched(String searchTxt, int count) {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventHelper.ReportingEventPageName.search.getValue());
        setReportingValue(ReportingEventHelper.ReportingEventProperty.search_term, searchTxt);
        // The count is stored as text, for example 0 becomes "0".
        setReportingValue(ReportingEventHelper.ReportingEventProperty.search_result_count, String.valueOf(count));

        ReportingManagerFactory.getInstance().postEvent(
                new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.searched.getCode(),
                        ReportingEventHelper.ReportingEventNumber.searched.getEvent(),
                        ReportingEvent.ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().sendSearch(MixpanelReporting.Event.content_searched, searchTxt, count);

    }
}
