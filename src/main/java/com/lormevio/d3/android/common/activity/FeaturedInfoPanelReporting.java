/*
 * Sends analytics events for the featured collection panel. init creates one shared instance or
 * refreshes it with a tag and the current activity, which is held weakly, and getInstance throws
 * IllegalAccessError until init has run once. Each report method rebuilds eventproperties from the
 * common properties for the collection page. It then adds its own values and posts a
 * ReportingEvent through the reporting manager factory. Title inspection and play initiation also
 * send a second event through the analytics helper.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;

import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class FeaturedInfoPanelReporting {
    /**
     * Replaced with a fresh table at the start of every report call, so values never carry over
     * from one event to the next.
     */
    protected Hashtable<String, String> eventproperties;
    private static FeaturedInfoPanelReporting reporting;
    private WeakReference<Activity> activityRef;
    private String TAG;

    private FeaturedInfoPanelReporting() {
    }

    /**
     * Later calls keep the same instance but overwrite its activity and tag, so events are tagged
     * by whichever caller ran init last.
     */
    public static void init(String tag, Activity act) {
        if (reporting == null) {
            reporting = new FeaturedInfoPanelReporting();
        }
        reporting.activityRef = new WeakReference<>(act);
        reporting.TAG = tag;
    }

    public static FeaturedInfoPanelReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    /**
     * Each property is written twice with the same value, once under its getEvarFor key and once
     * under its getPropFor key; a null propValue makes Hashtable.put throw NullPointerException.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty reportingEventProperty, String propValue) {
        eventproperties.put(reportingEventProperty.getEvarFor(), propValue);
        eventproperties.put(reportingEventProperty.getPropFor(), propValue);
    }

    public void reportViewed(String collectionName) {
        Activity activity = activityRef.get();
        // All three reports use the collection page name, so the panel is reported as a collection
        // page.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventPageName.collection.getValue());
        setReportingValue(ReportingEventHelper.ReportingEventProperty.collection_name, collectionName);
        // The collection type is the fixed string "Featured", whatever collection name is passed
        // in.
        setReportingValue(ReportingEventHelper.ReportingEventProperty.collection_type, "Featured");

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.viewed.getCode(), ReportingEventNumber.viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportTitleInspected(FeaturedItem item) {
        Activity activity = activityRef.get();
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventPageName.collection.getValue());
        // The activity given to init must be a BaseActionBarActivity, or this cast throws
        // ClassCastException; the series title it returns feeds both the content title and the
        // analytics event.
        String seriesName = ((BaseActionBarActivity) activity).getContentTitle(item.playcontent);
        setReportingValue(ReportingEventHelper.ReportingEventProperty.content_title, ReportingUtil.getContentTitle(item.playcontent, seriesName));

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.title_inspected.getCode(), ReportingEventNumber.title_inspected.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
        // The source label joins a fixed prefix with the item's title, e.g. an item titled "Pilot"
        // gives "Featured - Pilot".
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, item.playcontent, seriesName, "Featured - " + item.title);
    }

    public void reportPlayInitiated(FeaturedItem item) {
        Activity activity = activityRef.get();
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventPageName.collection.getValue());
        String seriesName = ((BaseActionBarActivity) activity).getContentTitle(item.playcontent);
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title, ReportingUtil.getAssetTitle(item.playcontent, seriesName));
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type, ReportingUtil.getAssetType(item.playcontent));

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.play_initiated.getCode(), ReportingEventNumber.play_initiated.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));

        // The cast session id stays null unless a second-screen controller exists and reports a
        // connection, so local playback is sent with a null id.
        String castSessionId = null;
        if (SecondScreenController.getInstance() != null) {
            if (SecondScreenController.getInstance().isConnected()) {
                castSessionId = SecondScreenController.getInstance().getSessionId();
            }
        }
        MixpanelHelper.getHelperInstance().sendPlayBackInitiated(item.playcontent, seriesName, castSessionId, ReportingEventPageName.collection.getValue());
    }
}
