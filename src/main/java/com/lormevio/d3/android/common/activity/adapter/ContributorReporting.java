/*
 * Holds one shared object that posts analytics events for play starts and title inspections on the
 * collection screen. init creates it once and retargets it at the given activity and tag on every
 * call, and getInstance throws until init has run. Each report method builds a fresh property
 * table from the activity, writes title and type values under both keys each property supplies,
 * posts a ReportingEvent, then sends a matching event through the analytics helper. The activity
 * is held weakly, so once it is gone every report returns without sending anything.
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
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.alroto.android.model.PlayContent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class ContributorReporting
{
    /**
     * The single instance; only init creates it.
     */
    private static ContributorReporting reporting;
    private String TAG;
    /**
     * Held weakly so this static object does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;

    private ContributorReporting()
    {
    }

    public static void init(String tag, Activity activity)
    {
        if (reporting == null)
            reporting = new ContributorReporting();

        // A repeat call replaces the activity and tag, so reports from every adapter go to the
        // most recently initialised activity.
        reporting.activityRef = new WeakReference<>(activity);
        reporting.TAG = tag;
    }

    public static ContributorReporting getInstance()
    {
        // Any report made before the first init fails here with IllegalAccessError.
        if (reporting == null)
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");

        return reporting;
    }

    /**
     * Rebuilt at the start of each report method; setReportingValue and
     * tryAugmentAuthzTypeProperty write into whichever table was built last, so they must run
     * after generateCommonEventProperties.
     */
    protected Hashtable<String,String> eventproperties;

    public void reportPlayInitated(PlayContent playContent)
    {
        Activity activity = activityRef.get();
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity,ReportingEventPageName.collection.getValue() );

        // The activity is cast to BaseActionBarActivity, so init must be given one for reports to
        // work.
        String seriesName = ((BaseActionBarActivity) activity).getContentTitle(playContent);

        setReportingValue(ReportingEventProperty.asset_title, ReportingUtil.getAssetTitle(playContent, seriesName));
        setReportingValue(ReportingEventProperty.asset_type, ReportingUtil.getAssetType(playContent));

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.play_initiated.getCode(), ReportingEventNumber.play_initiated.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));

        String parentSessionId = null;
        // A parent session id is attached only while a second-screen controller exists and is
        // connected; otherwise null is passed.
        if(SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected())
        {
            parentSessionId = SecondScreenController.getInstance().getSessionId();
        }

        MixpanelHelper.getHelperInstance().sendPlayBackInitiated(playContent, seriesName, parentSessionId, ReportingEventPageName.collection.getValue());
    }
    public void reportTitleInspected(PlayContent searchPlayContent)
    {
        Activity activity = activityRef.get();
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity,
                ReportingEventPageName.collection.getValue());

        String title = ((BaseActionBarActivity) activity).getContentTitle(searchPlayContent);
        setReportingValue(ReportingEventProperty.content_title, ReportingUtil.getContentTitle(searchPlayContent, title));

        ReportingManagerFactory.getInstance().postEvent(
                new ReportingEvent(TAG, ReportingEventNumber.title_inspected
                        .getCode(), ReportingEventNumber.title_inspected
                        .getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));

        // The helper event carries a fixed screen label instead of the page-name value used for
        // the posted event.
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, searchPlayContent, title, "Contributor Collection");

    }
    /**
     * Differs from reportPlayInitated by adding the scheduled item id under "alternate id" and an
     * authorisation type before posting.
     */
    public void reportPlayInitiated1(PlayContent searchItem)
    {
        Activity activity = activityRef.get();
        if (activity == null) return;
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity,
            ReportingEventPageName.collection.getValue()); 
        
        eventproperties.put("alternate id", String.valueOf(searchItem.getScheduledItemId()));
        
        String seriesName = ((BaseActionBarActivity) activity).getContentTitle(searchItem);

        setReportingValue(ReportingEventProperty.asset_title, ReportingUtil.getAssetTitle(searchItem, seriesName));
        setReportingValue(ReportingEventProperty.asset_type, ReportingUtil.getAssetType(searchItem));

        if (activity != null)
        {
            boolean isLogin = ((ApplicationHelper) activity.getApplication()).isLogin();
            tryAugmentAuthzTypeProperty(searchItem, isLogin);
        }


        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.play_initiated
            .getCode(), ReportingEventNumber.play_initiated.getEvent(),
            ReportingEvent.ReportingEventLevel.info, eventproperties));

        String parentSessionId = null;
        if(SecondScreenController.getInstance() != null && SecondScreenController.getInstance().isConnected())
        {
            parentSessionId = SecondScreenController.getInstance().getSessionId();
        }
        
        MixpanelHelper.getHelperInstance().sendPlayBackInitiated(searchItem, seriesName, parentSessionId, ReportingEventPageName.collection.getValue());

    }
    
    /**
     * Previews are always "Public"; otherwise signed-in users give "Subscription" and signed-out
     * users "Free", written under both keys.
     */
    private void tryAugmentAuthzTypeProperty(PlayContent playContent, boolean isLogin)
    {
        String authType = null;

        if (playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW)
        {
            authType = "Public";
        }
        else if (isLogin)
        {
            authType = "Subscription";
        }
        else
        {
            authType = "Free";
        }
        
        if (null != authType)
        {
            eventproperties.put(ReportingEventHelper.ReportingEventProperty.authz_type.getEvarFor(), authType);
            eventproperties.put(ReportingEventHelper.ReportingEventProperty.authz_type.getPropFor(), authType);
        }
    }

    private void setReportingValue(ReportingEventProperty name, String value)
    {
        // Each property is stored twice with the same value, once under its eVar key and once
        // under its prop key; Hashtable rejects null, so the value must not be null.
        eventproperties.put(name.getEvarFor(), value);
        eventproperties.put(name.getPropFor(), value);
    }
}
