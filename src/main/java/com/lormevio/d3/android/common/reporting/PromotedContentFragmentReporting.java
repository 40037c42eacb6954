/*
 * Sends analytics for the promoted-content landing screens and picks the featured or originals
 * page name for each event. A single shared instance, set up by init, holds a tag and a fragment.
 * Report methods use the fragment's activity for the common properties and the subnav title, fill
 * the shared eventproperties map, and post a ReportingEvent through ReportingManagerFactory. The
 * title and play reports also call MixpanelHelper. init must run before getInstance, and each
 * report rebuilds eventproperties before setReportingValue adds to it.
 */
package com.lormevio.d3.android.common.reporting;

import android.support.v4.app.Fragment;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.fragment.FeaturedFragment;
import com.lormevio.d3.android.common.fragment.OriginalsFragment;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PromotedItem;

import java.util.Hashtable;

public class PromotedContentFragmentReporting
{
    protected Hashtable<String, String> eventproperties;
    private static PromotedContentFragmentReporting reporting;
    private String TAG;

    /**
     * Held by a plain field, so the fragment and its activity stay reachable until init replaces
     * it.
     */
    private Fragment              fragment;

    private PromotedContentFragmentReporting() {}

    /**
     * Repeated calls keep the same instance and only replace the fragment and tag.
     */
    public static void init(String aTag, Fragment frag)
    {
        if (reporting == null)
        {
            reporting = new PromotedContentFragmentReporting();
        }

        reporting.fragment = frag;
        reporting.TAG = aTag;
    }

    /**
     * Throws IllegalAccessError if init has never run.
     */
    public static PromotedContentFragmentReporting getInstance()
    {
        if (reporting == null)
        {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }

        return reporting;
    }

    /**
     * Stores the value under both the eVar and the prop key; it needs a non-null eventproperties
     * and a non-null value, since Hashtable rejects nulls.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty reportingEventProperty, String value){

        eventproperties.put(reportingEventProperty.getEvarFor(), value);
        eventproperties.put(reportingEventProperty.getPropFor(), value);

    }



    /**
     * The page name follows the fragment's type: FeaturedFragment gives featuredlanding and
     * OriginalsFragment gives originalslanding. For any other fragment, eventproperties is left as
     * it was before the call.
     */
    public void reportSubNav(String promotedCategory)
    {

        if(fragment instanceof FeaturedFragment){

            eventproperties = ReportingEventHelper.generateCommonEventProperties(fragment.getActivity(),   ReportingEventHelper.ReportingEventPageName.featuredlanding.getValue());

        } else if(fragment instanceof OriginalsFragment){

            eventproperties = ReportingEventHelper.generateCommonEventProperties(fragment.getActivity(),   ReportingEventHelper.ReportingEventPageName.originalslanding.getValue());

        }



        setReportingValue(ReportingEventHelper.ReportingEventProperty.category, promotedCategory);

        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.subnav.getCode(),
                ReportingEventHelper.ReportingEventNumber.subnav.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);
    }

    /**
     * Uses the same fragment-type choice of page name as reportSubNav, adds no extra properties
     * and sends nothing to Mixpanel.
     */
    public void reportViewed()
    {
        if(fragment instanceof FeaturedFragment){

            eventproperties = ReportingEventHelper.generateCommonEventProperties(fragment.getActivity(),   ReportingEventHelper.ReportingEventPageName.featuredlanding.getValue());

        } else if(fragment instanceof OriginalsFragment){

            eventproperties = ReportingEventHelper.generateCommonEventProperties(fragment.getActivity(),   ReportingEventHelper.ReportingEventPageName.originalslanding.getValue());

        }


        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.viewed.getCode(),
                ReportingEventHelper.ReportingEventNumber.viewed.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);
    }

    public void reportPlayInitiated(PromotedItem aItem, boolean isAuthenticated)
    {
        // Kept separately so the same page name also reaches Mixpanel after the properties are
        // built.
        String pageName = null;

        // The page is chosen by content type here, not by fragment. A MOVIE reports as
        // featuredlanding, and any other type, including PREVIEW, reports as originalslanding.
        if(aItem.getPlayContent().getContentTypeEnum() == PlayContent.ContentType.MOVIE){
            pageName =  ReportingEventHelper.ReportingEventPageName.featuredlanding.getValue();
            eventproperties = ReportingEventHelper.generateCommonEventProperties(fragment.getActivity(),   ReportingEventHelper.ReportingEventPageName.featuredlanding.getValue());


        }else{

            pageName =  ReportingEventHelper.ReportingEventPageName.originalslanding.getValue();
            eventproperties = ReportingEventHelper.generateCommonEventProperties(fragment.getActivity(),   ReportingEventHelper.ReportingEventPageName.originalslanding.getValue());

        }

        // The fragment's activity must be a BaseActionBarActivity; its title for the content
        // becomes the subnav.
        String subnav = ((BaseActionBarActivity)fragment.getActivity()).getContentTitle(aItem.getPlayContent());

        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title, ReportingUtil.getAssetTitle(aItem.getPlayContent(),subnav));
        setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,  ReportingUtil.getAssetType(aItem.getPlayContent()));


        // Runs after the asset properties are set, so the authz_type entries go into the same map
        // the event carries.
        tryAugmentAuthzTypeProperty(eventproperties,aItem.getPlayContent(),isAuthenticated);



        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.play_initiated.getCode(),
                ReportingEventHelper.ReportingEventNumber.play_initiated.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);

        // Cast session id, only while a second screen is connected
        String sessionId = ((SecondScreenController.getInstance() != null) && ((SecondScreenController.getInstance().isConnected()))) ? SecondScreenController.getInstance().getSessionId() : null;

        MixpanelHelper.getHelperInstance().sendPlayBackInitiated(aItem.getPlayContent(), subnav, sessionId, pageName);
    }

    public void reportTitleInspected(PromotedItem item)
    {

        PlayContent playContent = item.getPlayContent();

        String pageName = null;

        // Any fragment that is not a FeaturedFragment counts as originals here, so every call sets
        // a page name.
        if(fragment instanceof FeaturedFragment){

            pageName = ReportingEventHelper.ReportingEventPageName.featuredlanding.getValue();

        } else {

            pageName = ReportingEventHelper.ReportingEventPageName.originalslanding.getValue();
        }

        eventproperties = ReportingEventHelper.generateCommonEventProperties(fragment.getActivity(), pageName);

        String subnav = ((BaseActionBarActivity)fragment.getActivity()).getContentTitle(playContent);

        setReportingValue(ReportingEventHelper.ReportingEventProperty.content_title, ReportingUtil.getContentTitle(playContent, subnav));

        ReportingEvent event = new ReportingEvent(
                TAG,
                ReportingEventHelper.ReportingEventNumber.title_inspected.getCode(),
                ReportingEventHelper.ReportingEventNumber.title_inspected.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties);

        ReportingManagerFactory.getInstance().postEvent(event);

        // The Mixpanel label joins the page name and the promoted item's name with " - ". For
        // example, an item named Summer on the featured page gives the featuredlanding value
        // followed by " - Summer".
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, playContent, subnav, pageName + " - " + item.getName());

    }

    // Adds the authorization type (Public for previews, otherwise Subscription or Free) to the properties
    private void tryAugmentAuthzTypeProperty(Hashtable<String, String> reportingProperties, PlayContent aItem, boolean isAuthenticated) {
        // Stays null, and nothing is added, when either the map or the content is null.
        String authzType = null;
        if ((reportingProperties != null) && (aItem != null)) {
            // Preview is checked first, so PREVIEW content gives Public even for an authenticated
            // user. Other content gives Subscription when isAuthenticated is true and Free when it
            // is false.
            if (aItem.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) {
                authzType = "Public";
            } else if (isAuthenticated) {
                authzType = "Subscription";
            } else {
                authzType = "Free";
            }
        }
        if (authzType != null) {
            // Both keys are written, as setReportingValue does for other properties.
            reportingProperties.put(ReportingEventHelper.ReportingEventProperty.authz_type.getEvarFor(), authzType);
            reportingProperties.put(ReportingEventHelper.ReportingEventProperty.authz_type.getPropFor(), authzType);
        }
    }
}
