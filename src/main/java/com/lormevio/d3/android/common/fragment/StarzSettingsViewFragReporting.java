/*
 * Posts analytics events for the service-settings screen through a lazily created singleton. init
 * must be called before getInstance, which throws IllegalAccessError otherwise. Each init call
 * replaces the weakly held activity and the tag on the one shared instance. Every report method
 * rebuilds eventproperties from the common properties for its page name and posts a ReportingEvent
 * at info level, so properties never carry over between reports.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class StarzSettingsViewFragReporting
{
    /**
     * One instance shared by all callers; it is created on the first init and never reset.
     */
    private static StarzSettingsViewFragReporting reporting = null;
    protected Hashtable<String, String> eventproperties;
    private String TAG;
    /**
     * Held weakly so the singleton does not keep a finished activity alive; get() can return null
     * once that activity is gone.
     */
    private WeakReference<Activity> activityRef;

    private StarzSettingsViewFragReporting()
    {
    }

    public static void init(String TAG, Activity activity)
    {
        if (reporting == null)
        {
            reporting = new StarzSettingsViewFragReporting();
        }
        reporting.activityRef = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    public static StarzSettingsViewFragReporting getInstance()
    {
        if(reporting == null)
        {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        return reporting;
    }

    /**
     * Writes the same value under both the evar key and the prop key of the property; the calling
     * report method must already have built eventproperties.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value)
    {
        eventproperties.put(property.getEvarFor(), value);
        eventproperties.put(property.getPropFor(), value);
    }

    public void reportViewed()
    {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get()
                , ReportingEventHelper.ReportingEventPageName.servicesettings.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG
                , ReportingEventHelper.ReportingEventNumber.viewed.getCode()
                , ReportingEventHelper.ReportingEventNumber.viewed.getEvent()
                , ReportingEvent.ReportingEventLevel.info
                , eventproperties));
    }

    /**
     * The common properties are built for the error-notice page with a third argument of true. A
     * null message becomes "" in the event properties, but the Mixpanel helper receives the raw
     * errMsg with the "Parental Controls" label.
     */
    public void reportErrorNoticeViewed(String errMsg)
    {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get()
                , ReportingEventHelper.ReportingEventPageName.errorNotice.getValue()
                , true);
        setReportingValue(ReportingEventHelper.ReportingEventProperty.error_text
                , errMsg == null ? "" : errMsg);

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG
                , ReportingEventHelper.ReportingEventNumber.viewed.getCode()
                , ReportingEventHelper.ReportingEventNumber.viewed.getEvent()
                , ReportingEvent.ReportingEventLevel.info
                , eventproperties));

        MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, errMsg, "Parental Controls");
    }

    /**
     * Reports the same page as reportViewed, but posts the updated event code and name.
     */
    public void reportUpdated()
    {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get()
                , ReportingEventHelper.ReportingEventPageName.servicesettings.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG
                , ReportingEventHelper.ReportingEventNumber.updated.getCode()
                , ReportingEventHelper.ReportingEventNumber.updated.getEvent()
                , ReportingEvent.ReportingEventLevel.info
                , eventproperties));
    }
}
