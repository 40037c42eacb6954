/*
 * Keeps one process-wide reporting instance for taps on search results. init, called from the
 * adapter's constructor, creates it once and replaces its activity and tag, and getInstance throws
 * IllegalAccessError until init has run. Each report method rebuilds the shared eventproperties
 * table from the common search-page properties, adds its values, and posts a ReportingEvent before
 * sending a Mixpanel event. A method does nothing once its activity has been garbage-collected.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.app.Activity;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class SearchListAdapterReporting {

   private static SearchListAdapterReporting reporting = null;
    private String TAG;
    /**
     * Weak, so the long-lived singleton does not keep a finished activity in memory.
     */
    private WeakReference<Activity> activityRef;
    protected Hashtable<String, String> eventproperties;

    private SearchListAdapterReporting() {
    }

    public static void init(String TAG, Activity activity) {
        if (reporting == null) {
            reporting = new SearchListAdapterReporting();
        }
        reporting.activityRef = new WeakReference<>(activity);
        reporting.TAG = TAG;
    }

    public static SearchListAdapterReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    /**
     * Stores the value under both the evar and the prop key of the property. eventproperties must
     * already be built by the calling report method.
     */
    private void setReportingValue(ReportingEventProperty reportingEventProperty , String value){
        eventproperties.put(reportingEventProperty.getEvarFor(), value);
        eventproperties.put(reportingEventProperty.getPropFor(), value);
    }

    /**
     * The activity is cast to BaseActionBarActivity, so init must receive one. The cast session id
     * is sent to Mixpanel only while SecondScreenController is connected, and null is sent
     * otherwise.
     */
    public void reportPlayInitiated(final PlayContent playContent) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventPageName.search.getValue());
        String parentTitle = ((BaseActionBarActivity)activity).getContentTitle(playContent);
        AppLogger.e(TAG, "ConSIDER " + parentTitle);
        setReportingValue(ReportingEventProperty.asset_title, ReportingUtil.getAssetTitle(playContent, parentTitle));
        setReportingValue(ReportingEventProperty.asset_type, ReportingUtil.getAssetType(playContent));

        String sessionId = (SecondScreenController.getInstance()!=null && SecondScreenController.getInstance().isConnected())?SecondScreenController.getInstance().getSessionId():null;
        ReportingManagerFactory.getInstance().postEvent(
                new ReportingEvent(TAG,ReportingEventNumber.play_initiated.getCode(),ReportingEventNumber.play_initiated.getEvent(), ReportingEvent.ReportingEventLevel.info,eventproperties));
        MixpanelHelper.getHelperInstance().sendPlayBackInitiated(playContent,parentTitle,sessionId,ReportingEventPageName.search.getValue());
    }

    /**
     * Records only the content title, then sends Mixpanel content_selected with the literal page
     * name "Search".
     */
    public void reportTitleInspected(final PlayContent playContent) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity,
                ReportingEventPageName.search.getValue());
        String parentTitle = ((BaseActionBarActivity)activity).getContentTitle(playContent);
        AppLogger.e(TAG, "ConSIDER " +parentTitle);
        setReportingValue(ReportingEventProperty.content_title, ReportingUtil.getContentTitle(playContent, parentTitle));

        ReportingManagerFactory.getInstance().postEvent(
                new ReportingEvent(TAG,ReportingEventNumber.title_inspected.getCode(),ReportingEventNumber.title_inspected.getEvent(), ReportingEvent.ReportingEventLevel.info,eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, playContent,parentTitle,"Search");
    }
}
