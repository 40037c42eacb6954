/*
 * Builds and sends analytics events for the collection screen through a shared singleton. init
 * creates the instance once and, on every call, rebinds it to the calling activity and tag;
 * getInstance then returns it and throws IllegalAccessError if init never ran. Each report
 * rebuilds the common properties for the collection page and adds screen-specific values under
 * both their evar and prop keys. It then either posts a viewed event, or caches a started event
 * and also notifies Mixpanel. Reports do nothing once the weakly held activity is gone.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;

import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent.ReportingEventLevel;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.alroto.android.model.PlayContent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * A process-wide singleton that keeps a weak reference to whichever activity last called init.
 */
class CollectionsReporting {
    private static CollectionsReporting reporting;
    private String TAG;
    private WeakReference<Activity> activityRef;
    /**
     * Rebuilt from scratch by each report method, so values never carry over between events; the
     * helper methods write into whichever table the latest report created.
     */
    protected Hashtable<String, String> eventproperties;

    private CollectionsReporting() {

    }

    public static void init(String TAG, Activity activity) {
        if (reporting == null)
            reporting = new CollectionsReporting();
        // Held weakly so the singleton does not keep a finished activity alive; a later init from
        // another screen replaces it.
        reporting.activityRef = new WeakReference<>(activity);
        reporting.TAG = TAG;
    }

    public static CollectionsReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        } else {
            return reporting;
        }
    }

    /**
     * Each property goes under two keys with the same value, e.g. collection_type "Category" is
     * stored under both its evar key and its prop key.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty key, String value) {
        eventproperties.put(key.getEvarFor(), value);
        eventproperties.put(key.getPropFor(), value);
    }

    public void reportPageViewed(String title) {
        Activity activity = activityRef.get();
        // The activity may already have been collected; the event is then dropped silently.
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventPageName.collection.getValue());
        setReportingValue(ReportingEventProperty.collection_name, title);
        setReportingValue(ReportingEventProperty.collection_type, "Category");

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventNumber.viewed.getCode(),
                ReportingEventNumber.viewed.getEvent(),
                ReportingEventLevel.info,
                eventproperties));
    }

    public void reportStartPlayback(PlayContent aPlayableContent) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity,
                ReportingEventPageName.collection.getValue());
        // The scheduled item id is sent both as "alternate id" and as the asset id.
        eventproperties.put("alternate id", String.valueOf(aPlayableContent.getScheduledItemId()));
        setReportingValue(ReportingEventProperty.assetID,
                String.valueOf(aPlayableContent.getScheduledItemId()));
        setReportingValue(ReportingEventProperty.play_type, "new play");

        // The cast assumes init was called with a BaseActionBarActivity; any other Activity makes
        // it throw ClassCastException.
        final String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);

        setReportingValue(ReportingEventProperty.asset_title,
                ReportingUtil.getAssetTitle(aPlayableContent, parentTitle));
        setReportingValue(ReportingEventProperty.asset_type,
                ReportingUtil.getAssetType(aPlayableContent));

        boolean fIsLoggedInToApp = ((ApplicationHelper)activity.getApplication()).isLogin();
        // Passes the current table, which is the same object setReportingValue writes to inside
        // the helper.
        tryAugmentAuthzTypeProperty(  eventproperties,
                aPlayableContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW,
                fIsLoggedInToApp);

        ReportingEvent reportingEvent = new ReportingEvent(TAG,
                ReportingEventNumber.started.getCode(),
                ReportingEventNumber.started.getEvent(),
                ReportingEventLevel.info,
                eventproperties);
        // The started event is cached through the reporting manager, not posted like the page
        // view.
        ReportingManagerFactory.getInstance().cacheStartEvent(reportingEvent);
        // A second-screen session id is sent only when a controller exists and is connected;
        // otherwise null is passed.
        String sessionId = SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected()
                ? SecondScreenController.getInstance().getSessionId() : null;
        MixpanelHelper.getHelperInstance().sendPlayBackStarted(aPlayableContent, parentTitle, sessionId, ReportingEventPageName.collection.getValue());

    }
    private void tryAugmentAuthzTypeProperty(Hashtable<String, String> eventProperties,
                                             boolean isPreview, boolean fIsLoggedInToApp)
    {
        // The guard checks only the table passed in; the write itself goes through
        // setReportingValue into the eventproperties field.
        if (eventProperties != null) {
            String rawAuthorizationType;

            // Authorization type: "Public" for previews, "Subscription" for logged-in users, otherwise "Free".
            if (isPreview) {
                rawAuthorizationType = "Public";
            }
            else {
                rawAuthorizationType = fIsLoggedInToApp
                        ? "Subscription"
                        : "Free";
            }
            setReportingValue(ReportingEventProperty.authz_type, rawAuthorizationType);

        }
    }
}
