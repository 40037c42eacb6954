/*
 * Sends the tour video player's analytics events, each to the shared reporting manager and some
 * also to Mixpanel. A single instance is shared: init() must run before getInstance(), which
 * otherwise throws. Each report method rebuilds the shared property table from the common
 * properties for a page name and adds fixed "Tour Video" values plus whatever the caller passes.
 * It then posts a ReportingEvent whose code and name come from the matching ReportingEventNumber.
 * reportPlayInitiated, reportStarted and reportPlaybackStopped also send a Mixpanel playback
 * event, and reportPlaybackError sends a Mixpanel error message.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;

import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/***
 * This class is a bridge between @MediaPlayerActivity and @ReportingManager
 * and holds the reporting requests of the tour video player.
 *
 */
class MediaPlayerActivityReporting {

    //region Members
    private String  TAG;
    /**
     * Held weakly so the shared instance does not keep the activity alive; get() is read on every
     * report and handed to the common property builder.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Replaced at the start of each report method, so it only ever holds the properties of the
     * most recent event.
     */
    protected Hashtable<String,String> eventproperties;

    /**
     * The one shared instance, created lazily by init() and kept for the life of the process.
     */
    private static MediaPlayerActivityReporting reporting;
    //endregion Members

    //region Constructor
    private MediaPlayerActivityReporting(){}

    public static void init(String TAG, Activity activity) {
        // The instance is created only once, but every call replaces the activity and tag, so the
        // most recent init() decides both for all later reports.
        if (reporting == null) reporting = new MediaPlayerActivityReporting();
        reporting.activityRef = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    public static MediaPlayerActivityReporting getInstance() {
        // Calling any report method before init() ends here with IllegalAccessError rather than a
        // NullPointerException further on.
        if (reporting == null) throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        return reporting;
    }
    //endregion Constructor

    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value) {
        // Each value is stored twice, under the property's eVar key and its prop key. Hashtable
        // rejects null keys and values, so a null value throws NullPointerException.
        eventproperties.put(property.getEvarFor(),value);
        eventproperties.put(property.getPropFor(),value);
    }

    //region Report Methods
    public void reportResumed(long timePlayed) {
        // A fresh table must come first because setReportingValue writes into whatever
        // eventproperties currently holds.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        // The time is sent as its decimal string, e.g. 12000 becomes "12000".
        setReportingValue(ReportingEventHelper.ReportingEventProperty.time,String.valueOf(timePlayed));
        setReportingValue(ReportingEventHelper.ReportingEventProperty.assetID,"Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title,"Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,"tour video");
        // Code and event name both come from the same enum constant, so they always match each
        // other.
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.resumed.getCode(),
                ReportingEventHelper.ReportingEventNumber.resumed.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties));
    }

    public void reportPaused(long timePlayed) {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        setReportingValue(ReportingEventHelper.ReportingEventProperty.time,String.valueOf(timePlayed));
        setReportingValue(ReportingEventHelper.ReportingEventProperty.assetID,"Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title,"Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,"tour video");
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.paused.getCode(),
                ReportingEventHelper.ReportingEventNumber.paused.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties));
    }

    public void reportPlayInitiated(boolean insideApp) {
        String pageName;
        // Both branches set the same asset values and differ only in page name: welcometour when
        // played inside the app, welcomenotice otherwise. The chosen name is reused for Mixpanel
        // below.
        if (insideApp) {
            pageName = ReportingEventHelper.ReportingEventPageName.welcometour.getValue();
            eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), pageName);
            setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,"tour video");
            setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title, "Tour Video");
        } else {
            pageName = ReportingEventHelper.ReportingEventPageName.welcomenotice.getValue();
            eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), pageName);
            setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,"tour video");
            setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title,"Tour Video");
        }
        // Added after the branch so it applies to both page names.
        setReportingValue(ReportingEventHelper.ReportingEventProperty.authz_type,"Public");
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.play_initiated.getCode(),
                ReportingEventHelper.ReportingEventNumber.play_initiated.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties));

        // A session ID is sent only when a second-screen controller exists and reports itself
        // connected; otherwise Mixpanel gets null.
        String sessionID = SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected() ? SecondScreenController.getInstance().getSessionId() : null;
        // Only the title, session ID and page name carry data; the other arguments are null or -1.
        MixpanelHelper.getHelperInstance().sendPlayBackInitiated("Tour Video",null,null,-1,-1,null,sessionID,pageName);
    }

    public void reportStarted() {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        setReportingValue(ReportingEventHelper.ReportingEventProperty.assetID,"Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title,"Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,"tour video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.authz_type,"Public");
        // Only the started event marks the play type, always as "new play".
        setReportingValue(ReportingEventHelper.ReportingEventProperty.play_type,"new play");

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.started.getCode(),
                ReportingEventHelper.ReportingEventNumber.started.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties));

        String sessionID = SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected() ? SecondScreenController.getInstance().getSessionId() : null;
        // Mixpanel is given the collection page name here, while the event posted above uses the
        // videoplayer page.
        MixpanelHelper.getHelperInstance().sendPlayBackStarted("Tour Video",null,null,-1,-1,null,sessionID,ReportingEventHelper.ReportingEventPageName.collection.getValue());
    }

    public void reportPlaybackStopped(String percentage, long timePlayed, int bufferingCount) {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        setReportingValue(ReportingEventHelper.ReportingEventProperty.time,String.valueOf(timePlayed));
        // A percent sign is appended to the caller's text, so "42" is sent as "42%".
        setReportingValue(ReportingEventHelper.ReportingEventProperty.percent_played,percentage+"%");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.buffering_count,String.valueOf(bufferingCount));
        // The bit rate is not tracked here and is always reported as "UNKNOWN".
        setReportingValue(ReportingEventHelper.ReportingEventProperty.bit_rate_selections,"UNKNOWN");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.assetID,"Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title,"Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.authz_type,"Public");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,"tour video");

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.playback_stopped.getCode(),
                ReportingEventHelper.ReportingEventNumber.playback_stopped.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties));

        String sessionID = SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected() ? SecondScreenController.getInstance().getSessionId() : null;
        MixpanelHelper.getHelperInstance().sendPlayBackStopped("Tour Video",null,null,-1,-1,null,sessionID, ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
    }
    //endregion Report Methods

    //region Specific Report Methods

    public void reportPlaybackError(String logMessage, String networkType) {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.videoplayer.getValue());
        // Written directly under one key, not through setReportingValue, so it gets no eVar/prop
        // pair.
        eventproperties.put("alternate id", "UNKNOWN");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.assetID, "Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title, "Tour Video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type, "tour video");
        setReportingValue(ReportingEventHelper.ReportingEventProperty.error_text, logMessage);
        // A null network type is skipped and not stored, since the table could not hold it.
        if(networkType != null) {
            setReportingValue(ReportingEventHelper.ReportingEventProperty.network_type, networkType);
        }
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.playback_error.getCode(),
                ReportingEventHelper.ReportingEventNumber.playback_error.getEvent(),
                ReportingEvent.ReportingEventLevel.error,
                eventproperties));
        // The same log message goes to Mixpanel as an error labelled "Playback Error".
        MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, logMessage, "Playback Error", true);
    }

    //endregion Specific Report Methods
}
