/*
 * Turns playback, detail-page, share, PIN, error-notice and preroll actions into analytics events.
 * Each public report method first builds a property table with generateCommonEventProperties for
 * the shared Activity and a page name. It then adds per-event values through putEventProperty,
 * which stores a ReportingEventProperty under both its evar key and its prop key, and hands a
 * ReportingEvent to the ReportingManagerFactory instance. Many methods also send a matching call
 * to MixpanelHelper. The tag and Activity live in static fields set by init, so init must run
 * before getInstance, and the Activity must be a BaseActionBarActivity because the title lookups
 * cast to it.
 */
package com.lormevio.d3.android.common.reporting;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent.ReportingEventLevel;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;

import java.util.Hashtable;

import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.generateCommonEventProperties;
import static com.lormevio.d3.android.common.reporting.ReportingUtil.getAssetTitle;
import static com.lormevio.d3.android.common.reporting.ReportingUtil.getAssetType;
import static com.lormevio.d3.android.common.reporting.ReportingUtil.getContentTitle;

/**
 * One shared instance acts as the entry point for the report methods, but TAG and activity are
 * static. Every caller therefore reports with the values from the most recent init call, whichever
 * screen made it.
 */
public class MovieInfoReportingHelper {

    // Instance
    private static MovieInfoReportingHelper instance = null;

    // Members
    private static String TAG;
    /**
     * Holds the Activity from the last init. Report methods use it as the context for common
     * properties, for title lookups through the BaseActionBarActivity cast, and for login checks
     * through its Application cast to ApplicationHelper. Because the field is static, it keeps
     * that Activity referenced until init replaces it.
     */
    private static Activity activity;

    /**************************************************************
     * Singleton
     **************************************************************/

    public static MovieInfoReportingHelper getInstance() {
        MovieInfoReportingHelper mRH = null;
        // Throws IllegalAccessError instead of returning null when init has not run, so a missing
        // init fails at the call site rather than later inside a report method.
        if (instance == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        } else {
            mRH = instance;
        }
        return mRH;
    }

    /**
     * Creates the instance only on the first call. Later calls reuse it but overwrite the static
     * tag and Activity, so the latest caller's values apply to all later reports. The context
     * string becomes TAG, which is used both as the Log tag and as the tag of every
     * ReportingEvent.
     */
    public static void init(String context, Activity activity1) {
        if (instance == null) {
            instance = new MovieInfoReportingHelper();
        }
        instance.activity = activity1;
        instance.TAG = context;
    }

    /**
     * Private, so the only way to create the helper is through init.
     */
    private MovieInfoReportingHelper() {
    }

    public void reportPinEntryViewed() {
        // A PIN entry view is posted as the generic viewed event. Only the pinentry page name in
        // the common properties tells it apart from other views, such as reportPageViewed.
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.pinentry.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.viewed.getCode(), ReportingEventNumber.viewed.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    public void reportPlayInitiated(PlayContent aPlayableContent, PlayContent aTopPlayContent, String pageName, String chromecastSessionId) {

        // The caller supplies the page name here, unlike most playback methods, which fix it to
        // videoplayer.
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, pageName);
        // The cast needs the init Activity to be a BaseActionBarActivity; any other Activity type
        // throws ClassCastException here. The returned parent title is passed with the content to
        // getAssetTitle.
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventProperty.asset_type, getAssetType(aPlayableContent));
        if (activity != null) {
            boolean isLoggedIn = ((ApplicationHelper) activity.getApplication()).isLoginCheck();
            // Here the authz type is derived from aTopPlayContent, while every other playback
            // method in this class derives it from aPlayableContent. A PREVIEW top item is
            // therefore reported as Public whatever the playable item is.
            tryAugmentAuthzTypeProperty(eventproperties, aTopPlayContent, isLoggedIn);
        }
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.play_initiated.getCode(), ReportingEventNumber.play_initiated.getEvent(), ReportingEventLevel.info, eventproperties));
        Log.d(TAG, "Reporting reportPlayInitiated");
        // Fills in the cast session only when the caller passed null and a cast session is
        // connected; a non-null argument is kept even while connected. For example, null while
        // connected becomes the controller's session id, and null while disconnected stays null
        // for Mixpanel.
        if (chromecastSessionId == null && SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected()) {
            chromecastSessionId = SecondScreenController.getInstance().getSessionId();
        }
        // This overload of sendPlayBackInitiated receives both content objects, whereas
        // reportPlayInitiatedPreview passes the parent title instead of the top content.
        MixpanelHelper.getHelperInstance().sendPlayBackInitiated(aPlayableContent, aTopPlayContent, chromecastSessionId, pageName);

    }

    public void reportPlayInitiatedPreview(PlayContent aPlayableContent, PlayContent aTopPlayContent, boolean isCollection) {

        Hashtable<String, String> eventproperties = null;
        Context ctx = activity.getApplicationContext();
        String pageName = null;

        // Chooses the page name from the collection flag first, then from the top content's type,
        // then from the active provider. The order matters, because a later test only runs when
        // the earlier ones fail.
        if (isCollection) {
            //Displaying the Page name for Collection
            AppLogger.i(TAG, "Page Name is " + ReportingEventHelper.ReportingEventPageName.collection.getValue());
            pageName = ReportingEventPageName.collection.getValue();
            eventproperties = generateCommonEventProperties(activity, pageName);
        } else {
            // A MOVIE top item gives moviedetail. An EPISODE gives episodedetail only when
            // Platform reports the feedback type as handset (case-insensitive). Other cases fall
            // through to the provider checks. For example, an EPISODE whose feedback type is not
            // handset under the Starz provider skips to originalsdetail.
            if(aTopPlayContent.getContentTypeEnum() == PlayContent.ContentType.MOVIE){
                AppLogger.i(TAG, "Page Name is "+ReportingEventHelper.ReportingEventPageName.moviedetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.moviedetail.getValue();
                eventproperties = generateCommonEventProperties(activity, pageName);
            } else if(aTopPlayContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE &&
                    Platform.getTypeForFeedback(ctx).equalsIgnoreCase("handset")){
                //Displaying the Page name for Episode Detail
                AppLogger.i(TAG, "Page Name is "+ReportingEventHelper.ReportingEventPageName.episodedetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.episodedetail.getValue();
                eventproperties = generateCommonEventProperties(activity, pageName);
            } else if(!Providers.isStarz() && !Providers.isMovieplex()){
                // Inside the branch for providers that are neither Starz nor Movieplex,
                // seriesdetail is chosen only when Encore is the active provider.
                if(Providers.isEncore()){
                    AppLogger.i(TAG, "Page Name is "+ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue());
                    pageName = ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue();
                    eventproperties = generateCommonEventProperties(activity, pageName);
                }
            } else {
                // Reached when Starz or Movieplex is the provider for any top content that is
                // neither a MOVIE nor a handset EPISODE.
                AppLogger.i(TAG, "Page Name is "+ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue();
                eventproperties = generateCommonEventProperties(activity, pageName);
            }
        }

        // The title and asset type come from the playable content, even though the top content
        // chose the page name.
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventProperty.asset_type, getAssetType(aPlayableContent));
        if (activity != null) {
            boolean isLoggedIn = ((ApplicationHelper) activity.getApplication()).isLoginCheck();
            // The authz type uses aPlayableContent here, so a PREVIEW playable is reported as
            // Public while a logged-in user's full title is reported as Subscription.
            tryAugmentAuthzTypeProperty(eventproperties, aPlayableContent, isLoggedIn);
        }
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.play_initiated.getCode(), ReportingEventNumber.play_initiated.getEvent(), ReportingEventLevel.info, eventproperties));
        String sessionId = null;
        // Unlike reportPlayInitiated, there is no caller-supplied session id; the id is taken only
        // from a connected SecondScreenController, and is otherwise null.
        if (SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected()) {
            sessionId = SecondScreenController.getInstance().getSessionId();
        }
        // This sendPlayBackInitiated overload takes the parent title, and pageName is the value
        // chosen above.
        MixpanelHelper.getHelperInstance().sendPlayBackInitiated(aPlayableContent, parentTitle, sessionId, pageName);
    }

    public void reportStarted(PlayContent aPlayableContent, PlayContent aTopPlayContent) {
        // Start events are always attributed to the videoplayer page.
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        // The plain string key "alternate id" goes through the private overload and is stored once
        // under that exact key. assetID is written under both its evar and prop keys. Both carry
        // the scheduled item id.
        putEventProperty(eventproperties, "alternate id", aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.assetID, aPlayableContent.getScheduledItemId());
        // play_type is always "new play"; this method has no path that reports a resumed play.
        putEventProperty(eventproperties, ReportingEventProperty.play_type, "new play");
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventProperty.asset_type, getAssetType(aPlayableContent));
        if (activity != null) {
            boolean isLoggedIn = ((ApplicationHelper) activity.getApplication()).isLoginCheck();
            tryAugmentAuthzTypeProperty(eventproperties, aPlayableContent, isLoggedIn);
        }

        // Handed to cacheStartEvent instead of postEvent. When it is delivered is up to the
        // reporting manager; reportPlaybackStopped uses the matching cacheStopEvent.
        ReportingManagerFactory.getInstance().cacheStartEvent(new ReportingEvent(TAG, ReportingEventNumber.started.getCode(), ReportingEventNumber.started.getEvent(), ReportingEventLevel.info, eventproperties));
        String sessionId = null;
        if (SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected()) {
            sessionId = SecondScreenController.getInstance().getSessionId();
        }
        // Mixpanel receives the start with the parent title, the videoplayer page value and the
        // cast session id when a session is connected.
        MixpanelHelper.getHelperInstance().sendPlayBackStarted(aPlayableContent, parentTitle, sessionId, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
    }

    public void reportPlaybackPaused(PlayContent aPlayableContent, PlayContent aTopPlayContent, int timePlayed) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        // When the content is null, time and assetID are sent as "UNKNOWN" instead of the given
        // values. For example, timePlayed 120 with content present gives "120"; with null content
        // it gives "UNKNOWN".
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.time, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(timePlayed)));
        putEventProperty(eventproperties, ReportingEventProperty.assetID, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        // A pause is posted at once and has no Mixpanel counterpart.
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.paused.getCode(), ReportingEventNumber.paused.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    public void reportPlaybackResumed(PlayContent aPlayableContent, PlayContent aTopPlayContent, int timePlayed) {

        // Builds the same properties as reportPlaybackPaused; only the event number differs
        // (resumed).
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.time, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(timePlayed)));
        putEventProperty(eventproperties, ReportingEventProperty.assetID, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.resumed.getCode(), ReportingEventNumber.resumed.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    public void reportPlaybackBuffering(PlayContent aPlayableContent, PlayContent aTopPlayContent) {
        // Same property set as reportBuffering, except that reportBuffering wraps the assetID
        // value in String.valueOf.
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, "alternate id", aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.assetID, aPlayableContent.getScheduledItemId());
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        // Buffering is reported only to the reporting manager, with no Mixpanel call.
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.buffering.getCode(), ReportingEventNumber.buffering.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    /**
     * This stop overload takes percent before timePlayed; the overload further down takes
     * timePlayed before percent. Java picks one by argument types: ("75", 120, 3) binds here, and
     * (120, "75", 3) binds to the other.
     */
    public void reportPlaybackStopped(PlayContent aPlayableContent, PlayContent aTopPlayContent, String percent, int timePlayed, int count) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.time, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(timePlayed)));
        putEventProperty(eventproperties, "alternate id", (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        putEventProperty(eventproperties, ReportingEventProperty.assetID, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        // The percent string gets a literal % appended, so "75" is sent as "75%".
        putEventProperty(eventproperties, ReportingEventProperty.percent_played, percent + "%");
        // The buffering count is sent as text, for example 3 as "3", or "UNKNOWN" when the content
        // is null.
        putEventProperty(eventproperties, ReportingEventProperty.buffering_count, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(count)));
        // bit_rate_selections is always "UNKNOWN"; no bitrate data is passed into this method.
        putEventProperty(eventproperties, ReportingEventProperty.bit_rate_selections, "UNKNOWN");
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventProperty.asset_type, getAssetType(aPlayableContent));
        if (activity != null) {
            boolean isLoggedIn = ((ApplicationHelper) activity.getApplication()).isLoginCheck();
            tryAugmentAuthzTypeProperty(eventproperties, aPlayableContent, isLoggedIn);
        }
        // Cached through cacheStopEvent rather than posted, which pairs it with the start event
        // cached in reportStarted.
        ReportingManagerFactory.getInstance().cacheStopEvent(new ReportingEvent(TAG, ReportingEventNumber.playback_stopped.getCode(), ReportingEventNumber.playback_stopped.getEvent(), ReportingEventLevel.info, eventproperties));
        String sessionId = null;
        if (SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected()) {
            sessionId = SecondScreenController.getInstance().getSessionId();
        }
        // Mixpanel receives the stop with the parent title, the videoplayer page and the connected
        // cast session id, if any.
        MixpanelHelper.getHelperInstance().sendPlayBackStopped(aPlayableContent, parentTitle, sessionId, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());

    }

    /**
     * Builds the same properties as reportPlaybackStopped. sentInErrorCase controls only whether
     * the reporting-manager stop event is cached.
     */
    public void reportPlaybackStoppedOnError(PlayContent aPlayableContent, PlayContent aTopPlayContent, String percent, int timePlayed, int count, boolean sentInErrorCase) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.time, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(timePlayed)));
        putEventProperty(eventproperties, "alternate id", (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        putEventProperty(eventproperties, ReportingEventProperty.assetID, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        putEventProperty(eventproperties, ReportingEventProperty.percent_played, percent + "%");
        putEventProperty(eventproperties, ReportingEventProperty.buffering_count, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(count)));
        putEventProperty(eventproperties, ReportingEventProperty.bit_rate_selections, "UNKNOWN");
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventProperty.asset_type, getAssetType(aPlayableContent));
        // When sentInErrorCase is true, both the authz type and the cached stop event are skipped.
        // The Mixpanel stop further down still runs on both paths, so Mixpanel gets a stop for
        // every call.
        if (!sentInErrorCase) {
            // if the event has not been sent yet,
            // send the enriched "stopped" event
            if (activity != null) {
                boolean isLoggedIn = ((ApplicationHelper) activity.getApplication()).isLoginCheck();
                tryAugmentAuthzTypeProperty(eventproperties, aPlayableContent, isLoggedIn);
            }
            ReportingManagerFactory.getInstance().cacheStopEvent(new ReportingEvent(TAG, ReportingEventNumber.playback_stopped.getCode(), ReportingEventNumber.playback_stopped.getEvent(), ReportingEventLevel.info, eventproperties));
        }

        String sessionId = null;
        if (SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected()) {
            sessionId = SecondScreenController.getInstance().getSessionId();
        }
        MixpanelHelper.getHelperInstance().sendPlayBackStopped(aPlayableContent, parentTitle, sessionId, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());

    }

    /**
     * Produces the same properties, cached stop event and Mixpanel call as the overload taking
     * percent first; keep the two bodies identical when changing either.
     */
    public void reportPlaybackStopped(PlayContent aPlayableContent, PlayContent aTopPlayContent, int timePlayed, String percent, int count) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.time, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(timePlayed)));
        putEventProperty(eventproperties, "alternate id", (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        putEventProperty(eventproperties, ReportingEventProperty.assetID, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        putEventProperty(eventproperties, ReportingEventProperty.percent_played, percent + "%");
        putEventProperty(eventproperties, ReportingEventProperty.buffering_count, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(count)));
        putEventProperty(eventproperties, ReportingEventProperty.bit_rate_selections, "UNKNOWN");
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventProperty.asset_type, getAssetType(aPlayableContent));
        if (activity != null) {
            boolean isLoggedIn = ((ApplicationHelper) activity.getApplication()).isLoginCheck();
            tryAugmentAuthzTypeProperty(eventproperties, aPlayableContent, isLoggedIn);
        }
        ReportingManagerFactory.getInstance().cacheStopEvent(new ReportingEvent(TAG, ReportingEventNumber.playback_stopped.getCode(), ReportingEventNumber.playback_stopped.getEvent(), ReportingEventLevel.info, eventproperties));
        String sessionId = null;
        if (SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected()) {
            sessionId = SecondScreenController.getInstance().getSessionId();
        }
        MixpanelHelper.getHelperInstance().sendPlayBackStopped(aPlayableContent, parentTitle, sessionId, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
    }

    /**
     * Posted at error level, whereas reportLicenseError posts at info level.
     */
    public void reportPlaybackError(PlayContent aPlayableContent, PlayContent aTopPlayContent, String errorMessage) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, "alternate id", aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.assetID, aPlayableContent.getScheduledItemId());
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        // When D3Utils returns null the network_type property is omitted rather than written as an
        // empty string.
        String networkType = D3Utils.getD3ConnectedNetworkType(activity);
        if(networkType != null){
            putEventProperty(eventproperties, ReportingEventProperty.network_type, networkType);
        }
        // The message goes through putEventProperty, so a null errorMessage is stored as "".
        putEventProperty(eventproperties, ReportingEventProperty.error_text, errorMessage);
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.playback_error.getCode(), ReportingEventNumber.playback_error.getEvent(), ReportingEventLevel.error, eventproperties));
        // Uses the four-argument sendMessage with "Playback Error" and true, the same flag value
        // reportAuthZfailure passes.
        MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, errorMessage, "Playback Error", true);
    }

    /**
     * The properties are always built, but sentError decides whether anything is sent.
     */
    public void reportLicenseError(PlayContent aPlayableContent, PlayContent aTopPlayContent, boolean sentError, Exception ex) {
        Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventProperty.assetID, aPlayableContent.getScheduledItemId());
        // The exception message is prefixed, so a message of "key expired" is sent as "License
        // Error : key expired".
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.error_text, "License Error : " + ex.getMessage());
        String networkType = D3Utils.getD3ConnectedNetworkType(activity);
        if(networkType != null){
            putEventProperty(eventproperties, ReportingEventProperty.network_type, networkType);
        }
        // When sentError is true, neither the reporting manager nor Mixpanel is called, and the
        // built table is discarded.
        if (!sentError) {
            ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.license_error.getCode(), ReportingEventNumber.license_error.getEvent(), ReportingEventLevel.info, eventproperties));
            // Mixpanel gets the bare exception message without the "License Error : " prefix,
            // through the three-argument sendMessage.
            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, ex.getMessage(), "License Error");
        }
    }

    public void reportTitleInspected(PlayContent collectionPlayContent) {
        String pageName = "";
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(collectionPlayContent);
        Hashtable<String, String> eventproperties;
        // An EPISODE gives episodedetail; any other content type gives moviedetail. Both branches
        // set the same content_title, and pageName mirrors the page given to the common
        // properties.
        if (collectionPlayContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE) {
            // Displaying the Page name for Episode Detail
            eventproperties = generateCommonEventProperties(activity, ReportingEventPageName.episodedetail.getValue());
            putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(collectionPlayContent, parentTitle));
            pageName = ReportingEventHelper.ReportingEventPageName.episodedetail.getValue();
        } else {
            eventproperties = generateCommonEventProperties(activity, ReportingEventPageName.moviedetail.getValue());
            putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(collectionPlayContent, parentTitle));
            pageName = ReportingEventPageName.moviedetail.getValue();
        }
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.title_inspected.getCode(), ReportingEventNumber.title_inspected.getEvent(), ReportingEventLevel.info, eventproperties));
        // Mixpanel receives content_selected with the page name chosen above, so both sinks agree
        // on the page.
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, collectionPlayContent, parentTitle, pageName);

    }

    public void reportEpisodeInspected(PlayContent aPlayContent) {
        // The page is always originalsdetail, while Mixpanel at the end of this method receives
        // the literal "Originals Detail" instead of the enum value.
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue());
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.episode_inspected.getCode(), ReportingEventNumber.episode_inspected.getEvent(), ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, aPlayContent, parentTitle, "Originals Detail");
    }

    /**
     * pageName must be non-null, because equalsIgnoreCase is called on it below.
     */
    public void reportSeriesInspected(PlayContent playContent, String pageName) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, pageName);
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(playContent);
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(playContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.contentID, playContent.getScheduledItemId());

        // Only reported from the featured and originals landing pages
        if (pageName.equalsIgnoreCase(ReportingEventHelper.ReportingEventPageName.featuredlanding.getValue())) {
            // Page matching is case-insensitive, and both branches make the same two calls. For
            // any other page the properties are built and then dropped.
            ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.series_inspected.getCode(), ReportingEventNumber.series_inspected.getEvent(), ReportingEventLevel.info, eventproperties));
            MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, playContent, parentTitle, pageName);
        } else if (pageName.equalsIgnoreCase(ReportingEventPageName.originalslanding.getValue())) {
            ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.series_inspected.getCode(), ReportingEventNumber.series_inspected.getEvent(), ReportingEventLevel.info, eventproperties));
            MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, playContent, parentTitle, pageName);
        }
    }

    /**
     * The page is fixed to episodedetail regardless of content type; Mixpanel gets the literal
     * "Episode Detail" and the network "Twitter".
     */
    public void reportTwitterShare(PlayContent playContent) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.episodedetail.getValue());
        putEventProperty(eventproperties, "alternate id", playContent.getScheduledItemId());
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(playContent);
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(playContent, parentTitle));
        // String.valueOf forces the String overload of putEventProperty, so the id is stored as
        // its text form, with none of the int overload's zero-to-empty rule.
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.contentID, String.valueOf(playContent.getContentId()));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.twitter_share.getCode(), ReportingEventNumber.twitter_share.getEvent(), ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_shared, playContent, parentTitle, "Episode Detail", "Twitter");
    }

    /**
     * Share-button variant: the page name is chosen from the content type, the device type and the
     * provider instead of being fixed.
     */
    public void reportTwitterShareButton(PlayContent aPlayContent) {
        Hashtable<String, String> eventproperties = null;
        String pageName = null;
        String parentTitle = null;
        Context ctx = activity.getApplicationContext();

        // A MOVIE always gives moviedetail. Otherwise a handset feedback type checks the series
        // name, and any other device type checks only the provider. For example, an EPISODE with a
        // series name on a non-handset device under a non-Encore provider gives originalsdetail.
        if(aPlayContent.getContentTypeEnum() == PlayContent.ContentType.MOVIE){
            eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.moviedetail.getValue());
            pageName = ReportingEventHelper.ReportingEventPageName.moviedetail.getValue();
            parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
            putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
        }
        else if (Platform.getTypeForFeedback(ctx).equalsIgnoreCase("handset")) {
            // On a handset, content without a series name gets seriesdetail under Encore or
            // originalsdetail otherwise; content with a series name gets episodedetail.
            if(aPlayContent.getSeriesName()==null){
                if(Providers.isEncore()){
                    eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue());
                    pageName = ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue();
                }
                else {
                    eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue());
                    pageName = ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue();
                }
                parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
                putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
            } else {
                eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.episodedetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.episodedetail.getValue();
                parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
                putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
            }
        }
        else{
            // On a device whose type is not handset, the series name is not consulted; the
            // provider alone picks seriesdetail or originalsdetail.
            if(Providers.isEncore()){
                eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue();
            }
            else {
                eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue();
            }
            parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
            putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
        }
        // Added after the branches, so every page gets these keys. Every branch above assigns
        // eventproperties, so the table is non-null here.
        putEventProperty(eventproperties, "alternate id", aPlayContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.contentID, aPlayContent.getContentId());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.twitter_share.getCode(), ReportingEventNumber.twitter_share.getEvent(), ReportingEventLevel.info, eventproperties));
        // Mixpanel gets the page name chosen above and the network "Twitter".
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_shared, aPlayContent, parentTitle, pageName, "Twitter");
    }

    /**
     * Caption events always report the language as "english" and have no Mixpanel counterpart.
     */
    public void reportCaptionsEnabled(PlayContent aPlayableContent, PlayContent aTopPlayContent) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, ReportingEventProperty.assetID, (aPlayableContent == null ? "UNKNOWN" : String.valueOf(aPlayableContent.getScheduledItemId())));
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.language, "english");
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.captions_enabled.getCode(), ReportingEventNumber.captions_enabled.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    /**
     * Mirrors reportTwitterShare with facebook_share and "Facebook", except that the content id is
     * passed without String.valueOf.
     */
    public void reportFacebookShare(PlayContent playContent) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.episodedetail.getValue());
        putEventProperty(eventproperties, "alternate id", playContent.getScheduledItemId());
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(playContent);
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(playContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.contentID, playContent.getContentId());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.facebook_share.getCode(), ReportingEventNumber.facebook_share.getEvent(), ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_shared, playContent, parentTitle, "Episode Detail", "Facebook");

    }

    /**
     * Uses the same page-name rules as reportTwitterShareButton, with facebook_share and
     * "Facebook"; keep the two selection chains in step.
     */
    public void reportFacebookShareButtonClick(PlayContent aPlayContent) {
        Hashtable<String, String> eventproperties = null;
        String pageName = null;
        String parentTitle = null;
        Context ctx = activity.getApplicationContext();

        if(aPlayContent.getContentTypeEnum() == PlayContent.ContentType.MOVIE){
            eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.moviedetail.getValue());
            pageName = ReportingEventHelper.ReportingEventPageName.moviedetail.getValue();
            parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
            putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
        }
        else if (Platform.getTypeForFeedback(ctx).equalsIgnoreCase("handset")) {
            if(aPlayContent.getSeriesName()==null){
                if(Providers.isEncore()){
                    eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue());
                    pageName = ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue();
                }
                else {
                    eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue());
                    pageName = ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue();
                }
                parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
                putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
            } else {
                eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.episodedetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.episodedetail.getValue();
                parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
                putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
            }
        }
        else{
            if(Providers.isEncore()){
                eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue();
            }
            else {
                eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue());
                pageName = ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue();
            }
            parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
            putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
        }
        putEventProperty(eventproperties, "alternate id", aPlayContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.contentID, aPlayContent.getContentId());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.facebook_share.getCode(), ReportingEventNumber.facebook_share.getEvent(), ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_shared, aPlayContent, parentTitle, pageName, "Facebook");
    }

    public void reportInvalidPin() {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.pinentry.getValue());
        // An invalid PIN is posted at error level on the pinentry page; reportPinAccepted uses
        // info level.
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.pin_invalid.getCode(), ReportingEventNumber.pin_invalid.getEvent(), ReportingEventLevel.error, eventproperties));
    }

    public void reportPinAccepted() {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.pinentry.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.pin_accepted.getCode(), ReportingEventNumber.pin_accepted.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    /**
     * Posts a generic viewed event for the caller's page, carrying the content title and content
     * id.
     */
    public void reportPageViewed(String pageName, PlayContent aPlayContent) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, pageName);
        String seriesNameEpisode = aPlayContent.getSeriesName();
        if (seriesNameEpisode == null) {
            seriesNameEpisode = aPlayContent.getSeriesName();
        }
        if (seriesNameEpisode != null && !"null".equals(seriesNameEpisode) && !"".equals(seriesNameEpisode)) {
            seriesNameEpisode += " : ";
        }
        // Only the title and content id reach the event; the series-name value computed above is
        // not put into the properties.
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.contentID, aPlayContent.getContentId());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.viewed.getCode(), ReportingEventNumber.viewed.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    /**
     * Differs from reportPageViewed only in wrapping the content id in String.valueOf, which
     * selects the String overload of putEventProperty.
     */
    public void reportPageViewed1(String pageName, PlayContent aPlayContent) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, pageName);
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayContent);
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.content_title, getContentTitle(aPlayContent, parentTitle));
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.contentID, String.valueOf(aPlayContent.getContentId()));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.viewed.getCode(), ReportingEventNumber.viewed.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    public void reportErrorNoticeViewed(String message, String errorLevel, boolean isConnected) {
        // The page name is the literal "Error Notice" rather than an enum value, and the event
        // number is viewed at info level.
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, "Error Notice");
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.error_text, message);
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.viewed.getCode(), ReportingEventNumber.viewed.getEvent(), ReportingEventLevel.info, eventproperties));
        // Mixpanel receives a notice carrying the caller's error level text and connection flag
        // unchanged.
        MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, message, errorLevel, isConnected);

    }

    public void reportPreRollStarted(PlayContent aPlayableContent, String prerollName) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, "alternate id", aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.assetID, aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.preroll_name, prerollName);
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.preroll_started.getCode(), ReportingEventNumber.preroll_started.getEvent(), ReportingEventLevel.info, eventproperties));
        // Passes -1 for both the from and to times, since a start has no scrub range;
        // reportPreRollScrub passes the real values.
        MixpanelHelper.getHelperInstance().sendPreroll(MixpanelReporting.Event.prerollStarted, aPlayableContent, prerollName, -1L, -1L);

    }

    public void reportPreRollScrub(PlayContent aPlayableContent, String prerollName, long fromTime, long toTime) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        Log.d(TAG, "Reporting PreRollStarted");
        putEventProperty(eventproperties, "alternate id", aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.assetID, aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.preroll_name, prerollName);
        // The scrub bounds are stored as decimal text, for example 15000 as "15000", through the
        // String overload, so 0 stays "0".
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.preroll_scrub_from_time, String.valueOf(fromTime));
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.preroll_scrub_to_time, String.valueOf(toTime));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.preroll_scrubbed.getCode(), ReportingEventNumber.preroll_scrubbed.getEvent(), ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().sendPreroll(MixpanelReporting.Event.prerollScrubbed, aPlayableContent, prerollName, fromTime, toTime);

    }

    public void reportPreRollBuffer(PlayContent aPlayableContent, String prerollName, int fromTime) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        Log.d(TAG, "Reporting PreRollBuffer");
        putEventProperty(eventproperties, "alternate id", aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.assetID, aPlayableContent.getScheduledItemId());
        putEventProperty(eventproperties, ReportingEventProperty.preroll_name, prerollName);
        // fromTime is written as the time property; preroll buffering has no Mixpanel counterpart.
        putEventProperty(eventproperties, ReportingEventHelper.ReportingEventProperty.time, Integer.toString(fromTime));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.preroll_buffering.getCode(), ReportingEventNumber.preroll_buffering.getEvent(), ReportingEventLevel.info, eventproperties));
    }

    public void reportAuthZfailure(String errorDescription) {
        // Uses the three-argument generateCommonEventProperties with true, unlike every other
        // method here, and posts the result as a viewed event on the authorizationfailure page.
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.authorizationfailure.getValue(), true);
        // Writes straight into the table instead of through putEventProperty, so neither
        // error_text key may be null here, or Hashtable.put throws NullPointerException. A null
        // description is stored as "".
        eventproperties.put(ReportingEventProperty.error_text.getEvarFor(), (errorDescription == null ? "" : errorDescription));
        eventproperties.put(ReportingEventProperty.error_text.getPropFor(), (errorDescription == null ? "" : errorDescription));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.viewed.getCode(), ReportingEventNumber.viewed.getEvent(), ReportingEventLevel.info, eventproperties));
        // Mixpanel receives the raw errorDescription, not the "" substitute used for the table.
        MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, errorDescription, "Authorization", true);
    }

    /**************************************************************
     * Event property helpers
     **************************************************************/

    public void putEventProperty(Hashtable<String, String> eventproperties, final ReportingEventProperty eventKey, final String eventValue) {
        // Public entry point: writes the value twice, under the evar key and the prop key. Null
        // becomes "" because Hashtable rejects null values.
        putEventProperty(eventproperties, eventKey.getEvarFor(), (eventValue == null ? "" : eventValue));
        putEventProperty(eventproperties, eventKey.getPropFor(), (eventValue == null ? "" : eventValue));
    }

    public void putEventProperty(Hashtable<String, String> eventproperties, final ReportingEventProperty eventKey, final int eventValue) {
        // In the int form, zero is treated as no value: 0 is stored as "", 7 as "7", and negative
        // numbers are kept as their text.
        putEventProperty(eventproperties, eventKey.getEvarFor(), (eventValue == 0 ? "" : String.valueOf(eventValue)));
        putEventProperty(eventproperties, eventKey.getPropFor(), (eventValue == 0 ? "" : String.valueOf(eventValue)));
    }

    private void putEventProperty(Hashtable<String, String> eventproperties, final String eventKey, final String eventValue) {
        // A null key is skipped instead of being passed to Hashtable.put, which would throw
        // NullPointerException. A property without an evar or prop key is then stored only under
        // the key it has.
        if (eventKey != null) {
            eventproperties.put(eventKey, (eventValue == null ? "" : eventValue));
        }
    }

    private void putEventProperty(Hashtable<String, String> eventproperties, final String eventKey, final int eventValue) {
        if (eventKey != null) {
            // Same null-key guard as the String form, with the same rule that 0 becomes "".
            eventproperties.put(eventKey, (eventValue == 0 ? "" : String.valueOf(eventValue)));
        }
    }

    private void tryAugmentAuthzTypeProperty(Hashtable<String, String> eventproperties, PlayContent aPlayableContent, boolean isLoggedIn) {
        // Does nothing when the table or the content is null. Otherwise PREVIEW is tested before
        // login: a PREVIEW is Public even for a logged-in user, other content is Subscription when
        // logged in and Free when not.
        if (eventproperties != null && aPlayableContent != null) {
            String authzTypeValue = null;
            if (aPlayableContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) {
                authzTypeValue = "Public";
            } else if (isLoggedIn) {
                authzTypeValue = "Subscription";
            } else {
                authzTypeValue = "Free";
            }
            if (authzTypeValue != null) {
                // Written directly under both authz_type keys, so this path has no null-key guard.
                eventproperties.put(ReportingEventProperty.authz_type.getEvarFor(), authzTypeValue);
                eventproperties.put(ReportingEventProperty.authz_type.getPropFor(), authzTypeValue);
            }

        }
    }

    public void reportBuffering(PlayContent aPlayableContent, PlayContent aTopPlayContent) {
        final Hashtable<String, String> eventproperties = generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        putEventProperty(eventproperties, "alternate id", aPlayableContent.getScheduledItemId());
        // Same as reportPlaybackBuffering except that the assetID value is wrapped in
        // String.valueOf, which forces the String overload of putEventProperty.
        putEventProperty(eventproperties, ReportingEventProperty.assetID, String.valueOf(aPlayableContent.getScheduledItemId()));
        String parentTitle = ((BaseActionBarActivity) activity).getContentTitle(aPlayableContent);
        putEventProperty(eventproperties, ReportingEventProperty.asset_title, getAssetTitle(aPlayableContent, parentTitle));
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.buffering.getCode(), ReportingEventNumber.buffering.getEvent(), ReportingEventLevel.info, eventproperties));
    }
}
