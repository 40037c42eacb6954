/*
 * Posts the series landing screen's analytics events through one process-wide instance. init must
 * run before getInstance. Each report rebuilds the property map from ReportingEventHelper, adds
 * event-specific values, and posts it with the stored tag to the reporting manager.
 */
package com.lormevio.d3.android.common.reporting;

import android.app.Activity;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.alroto.android.model.PlayContent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class SeriesFragmentReporting {
    /**
     * Replaced on every report; setReportingValue writes into whichever map the latest report
     * built, so it must run after the generate call.
     */
    protected Hashtable<String, String> eventproperties;

    private static SeriesFragmentReporting reporting;
    private WeakReference<Activity> activityRef;
    private String TAG;

    private SeriesFragmentReporting() {
    }

    /**
     * Repeated calls keep the same instance but replace activity and TAG, so reports use the most
     * recent caller. The activity is held only by a weak reference.
     */
    public static void init(String TAG, Activity activity) {
        if (reporting == null) {
            reporting = new SeriesFragmentReporting();
        }
        reporting.activityRef = new WeakReference<>(activity);
        reporting.TAG = TAG;
    }

    /**
     * Throws IllegalAccessError until init has run once.
     */
    public static SeriesFragmentReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value) {
        eventproperties.put(property.getEvarFor(), value);
        eventproperties.put(property.getPropFor(), value);
    }

    public void reportViewed() {
        // Passes the referenced activity even if it has been collected, so the helper can receive
        // null here; posts code 2, "viewed".
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.serieslanding.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.viewed.getCode(), ReportingEventHelper.ReportingEventNumber.viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportSeriesInspected(PlayContent playContent) {
        Activity activity = activityRef.get();
        // Once the activity has been collected, the event is dropped without posting.
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.serieslanding.getValue());

        // The activity given to init must be a BaseActionBarActivity, or this cast throws
        // ClassCastException. The resulting title serves as the parent title here and in the
        // Mixpanel call.
        String contentTitle = ((BaseActionBarActivity) activity).getContentTitle(playContent);

        setReportingValue(ReportingEventHelper.ReportingEventProperty.content_title, ReportingUtil.getContentTitle(playContent, contentTitle));
        // playContent must be non-null, because its content ID is read directly; the ID is stored
        // as text under "eVar18" and "prop18".
        setReportingValue(ReportingEventHelper.ReportingEventProperty.contentID, String.valueOf(playContent.getContentId()));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.series_inspected.getCode(), ReportingEventHelper.ReportingEventNumber.series_inspected.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
        // Also sends a content selection event to Mixpanel, with the same parent title and a fixed
        // page label.
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, playContent, contentTitle, "Series Landing");
    }
}
