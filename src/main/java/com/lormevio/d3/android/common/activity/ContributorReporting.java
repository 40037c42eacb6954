/*
 * Builds and sends analytics events for the contributor screen through a shared singleton that
 * works like the collection reporter. init creates the instance once and rebinds its weakly held
 * activity and tag on every call; getInstance throws IllegalAccessError before the first init. A
 * page view is posted with the collection page name and type "Contributor". A playback start uses
 * the video player page name, is cached rather than posted, and is also sent to Mixpanel. Each
 * report rebuilds eventproperties, which the private helpers then fill, so they must run only
 * after that rebuild.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;

import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent.ReportingEventLevel;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.alroto.android.model.PlayContent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class ContributorReporting {
    private static ContributorReporting reporting;
    private String TAG;
    /**
     * Held weakly so a finished activity is not kept alive; once it has been collected, every
     * report returns without sending anything.
     */
    private WeakReference<Activity> activityRef;
    protected Hashtable<String, String> eventproperties;

    private ContributorReporting() {

    }

    public static void init(String TAG, Activity activity) {
        if (reporting == null)
            reporting = new ContributorReporting();
        reporting.activityRef = new WeakReference<>(activity);
        reporting.TAG = TAG;
    }

    public static ContributorReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        } else {
            return reporting;
        }
    }

    void reportPageViewed(String contributorName) {
        Activity activity = activityRef.get();
        // The event is dropped silently when the activity has been collected.
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.collection.getValue());
        setReportingValue(ReportingEventProperty.collection_name, contributorName);
        setReportingValue(ReportingEventProperty.collection_type, "Contributor");

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventNumber.viewed.getCode(),
                ReportingEventNumber.viewed.getEvent(),
                ReportingEventLevel.info,
                eventproperties));
    }


    void reportPlaybackStarted(PlayContent selectedContentItem) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        // Playback starts are tagged with the video player page name, while the page view uses the
        // collection page name.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        eventproperties.put("alternate id", String.valueOf(selectedContentItem.getScheduledItemId()));
        // Unlike the other properties here, the asset id and the play type are put only under
        // their evar key, not their prop key.
        eventproperties.put(ReportingEventProperty.assetID.getEvarFor(), String.valueOf(selectedContentItem.getScheduledItemId()));
        eventproperties.put(ReportingEventProperty.play_type.getEvarFor(), "new play");

        // Assumes the activity given to init is a BaseActionBarActivity; otherwise the cast throws
        // ClassCastException.
        final String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(selectedContentItem);

        setReportingValue(ReportingEventProperty.asset_title,
                ReportingUtil.getAssetTitle(selectedContentItem, parentTitle));
        setReportingValue(ReportingEventProperty.asset_type,
                ReportingUtil.getAssetType(selectedContentItem));

        boolean fIsLoggedInToApp = ((ApplicationHelper) activity.getApplication()).isLogin();
        // Must follow the rebuild of eventproperties above, because the helper writes into that
        // field directly.
        tryAugmentAuthzTypeProperty(selectedContentItem, fIsLoggedInToApp);

        ReportingEvent reportingEvent = new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.started.getCode(),
                ReportingEventHelper.ReportingEventNumber.started.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);
        // Cached through the reporting manager instead of being posted.
        ReportingManagerFactory.getInstance().cacheStartEvent(reportingEvent);
        // A session id is passed only when a second-screen controller exists and is connected;
        // otherwise null.
        String sessionId = SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected()
                ? SecondScreenController.getInstance().getSessionId() : null;
        MixpanelHelper.getHelperInstance().sendPlayBackStarted(selectedContentItem, parentTitle, sessionId, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
    }

    private void tryAugmentAuthzTypeProperty(PlayContent playContent, boolean fIsLoggedInToApp) {
        String rawAuthorizationType;

        // Authorization type: "Public" for previews, "Subscription" for logged-in users, otherwise "Free".
        if (playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) {
            rawAuthorizationType = "Public";
        } else {
            rawAuthorizationType = fIsLoggedInToApp
                    ? "Subscription"
                    : "Free";
        }
        if (rawAuthorizationType != null) {
            // Writes both keys directly, the same as setReportingValue would for this property.
            eventproperties.put(ReportingEventProperty.authz_type.getEvarFor(), rawAuthorizationType);
            eventproperties.put(ReportingEventProperty.authz_type.getPropFor(), rawAuthorizationType);
        }
    }

    /**
     * Stores the same value under the property's evar key and its prop key, e.g. asset_type goes
     * into both.
     */
    private void setReportingValue(ReportingEventProperty key, String value) {
        eventproperties.put(key.getEvarFor(), value);
        eventproperties.put(key.getPropFor(), value);
    }
}
