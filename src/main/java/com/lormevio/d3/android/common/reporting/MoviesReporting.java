/*
 * Sends analytics for the movies landing screen. A single shared instance, set up by init with a
 * tag and an activity, turns each user action into a ReportingEvent posted through
 * ReportingManagerFactory. Most actions also send a matching MixpanelHelper call. Every report
 * method first rebuilds the shared eventproperties map from the common page properties and then
 * adds its own values through setReportingValue, so report calls must not overlap. init must run
 * before getInstance, which otherwise throws IllegalAccessError.
 */
package com.lormevio.d3.android.common.reporting;

import android.app.Activity;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.alroto.android.model.PlayContent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class MoviesReporting
{
    /**
     * The shared instance, created lazily by the first init call; the private constructor means
     * only this class can create or replace it.
     */
    private static MoviesReporting reporting;
    /**
     * Passed as the first argument of every ReportingEvent this class posts.
     */
    private String                 TAG;

    private WeakReference<Activity> activityRef;
    /**
     * Replaced at the start of each report method with the result of
     * generateCommonEventProperties, then filled and handed to the event, so it holds state only
     * for the call in progress.
     */
    protected Hashtable<String, String> eventproperties;

    private MoviesReporting()
    {
    }

    /**
     * Calling init again keeps the same instance and only swaps the activity and tag. The activity
     * is held only by a weak reference.
     */
    public static void init(String aTag, Activity act)
    {
        if (reporting == null)
        {
            reporting = new MoviesReporting();
        }

        reporting.activityRef = new WeakReference<>(act);
        reporting.TAG = aTag;
    }

    /**
     * Throws IllegalAccessError until init has been called at least once.
     */
    public static MoviesReporting getInstance()
    {
        if (reporting == null)
        {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }

        return reporting;
    }

    /**
     * Returns without posting anything if the activity has been collected. The activity must be a
     * BaseActionBarActivity, because its getContentTitle supplies the subnav used for
     * content_title and for the Mixpanel content_selected event.
     */
    public void reportTitleInspected(PlayContent playContent) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.movieslanding.getValue());

        String subnav = ((BaseActionBarActivity)activity).getContentTitle(playContent);

        setReportingValue(ReportingEventHelper.ReportingEventProperty.content_title, ReportingUtil.getContentTitle(playContent, subnav));

        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.title_inspected.getCode(),
                ReportingEventHelper.ReportingEventNumber.title_inspected.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);
        // Mixpanel gets the fixed label "Movies Landing" rather than the page-name value used for
        // the properties.
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, playContent, subnav, "Movies Landing");
    }

    /**
     * Same early return and cast as reportTitleInspected, but records asset_title and asset_type
     * instead of content_title.
     */
    public void reportPlayInitiated(PlayContent aPlayableContent)
    {
        Activity activity = activityRef.get();
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventHelper.ReportingEventPageName.movieslanding.getValue());

        String subnav = ((BaseActionBarActivity)activity).getContentTitle(aPlayableContent);

        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title, ReportingUtil.getAssetTitle(aPlayableContent,subnav));
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,  ReportingUtil.getAssetType(aPlayableContent));


        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.play_initiated.getCode(),
                ReportingEventHelper.ReportingEventNumber.play_initiated.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);

        // Cast session id, only while a second screen is connected
        String sessionId = ((SecondScreenController.getInstance() != null) && ((SecondScreenController.getInstance().isConnected()))) ? SecondScreenController.getInstance().getSessionId() : null;

        // The session id is null when no second screen is connected, so Mixpanel gets the playback
        // with no cast session.
        MixpanelHelper.getHelperInstance().sendPlayBackInitiated(aPlayableContent, subnav, sessionId, ReportingEventHelper.ReportingEventPageName.movieslanding.getValue());
    }

    /**
     * Posts only the common page properties and sends nothing to Mixpanel. There is no early
     * return here, so a collected activity reaches generateCommonEventProperties as null.
     */
    public void reportViewed()
    {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.movieslanding.getValue());

        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.viewed.getCode(),
                ReportingEventHelper.ReportingEventNumber.viewed.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);

    }

    public void reportSorted(String sortOption)
    {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(),  ReportingEventHelper.ReportingEventPageName.movieslanding.getValue());

        setReportingValue(ReportingEventHelper.ReportingEventProperty.sort_type, sortOption);

        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.sorted.getCode(),
                ReportingEventHelper.ReportingEventNumber.sorted.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);
        // The same sortOption stored as sort_type is sent to Mixpanel as the content_sorted event.
        MixpanelHelper.getHelperInstance().sendSort(MixpanelReporting.Event.content_sorted, sortOption);

    }

    public void reportRating(String movieRating)
    {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.movieslanding.getValue());

        setReportingValue(ReportingEventHelper.ReportingEventProperty.rating, movieRating);

        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.rating_filter.getCode(),
                ReportingEventHelper.ReportingEventNumber.rating_filter.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);

        // The rating goes in the third Mixpanel argument with no category, while reportGenreFilter
        // fills the second argument and passes no rating.
        MixpanelHelper.getHelperInstance().sendFilter(MixpanelReporting.Event.content_filtered, null, movieRating);
    }


    public void reportGenreFilter(String categoryname)
    {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(),  ReportingEventHelper.ReportingEventPageName.movieslanding.getValue());

        setReportingValue(ReportingEventHelper.ReportingEventProperty.genre, categoryname);

        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.genre_filter.getCode(),
                ReportingEventHelper.ReportingEventNumber.genre_filter.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);

        // The genre goes in the category slot and the rating slot is null.
        MixpanelHelper.getHelperInstance().sendFilter(MixpanelReporting.Event.content_filtered,  categoryname, null);
    }


    /**
     * Writes the value under both the eVar key and the prop key of the property, so each property
     * takes two entries. eventproperties must already have been rebuilt by the caller, and because
     * Hashtable rejects nulls, a null value throws NullPointerException.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty reportingEventProperty, String value){

        eventproperties.put(reportingEventProperty.getEvarFor(), value);
        eventproperties.put(reportingEventProperty.getPropFor(), value);

    }


}
