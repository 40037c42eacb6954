/*
 * Reports that the service settings screen was viewed, through one instance that init creates once
 * and refreshes with the caller's tag and activity on every call. reportViewed rebuilds
 * eventproperties for the servicesettings page and posts an info-level viewed event. It then sends
 * a topic_selected event through MixpanelHelper with the label "Service Settings".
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

class MockLockerSettingsFragmentReporting
{
    private static MockLockerSettingsFragmentReporting reporting;
    private String                             TAG;
    private WeakReference<Activity>            activity;
    
    protected Hashtable<String, String>        eventproperties;
    
    private MockLockerSettingsFragmentReporting()
    {
        // Private constructor prevents instantiation
    }
    
    public static void init(String TAG, Activity activity)
    {
        if (reporting == null)
        {
            reporting = new MockLockerSettingsFragmentReporting();
        }
        // Replaced on each init, so reports use the latest activity. It is held weakly, so this
        // instance does not keep the activity alive.
        reporting.activity = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }
    
    public static MockLockerSettingsFragmentReporting getInstance()
    {
        if (reporting == null)
        {
            // Thrown if getInstance is reached before any init call.
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        
        return reporting;
    }
    
    /**
     * Stores one value under both the evar key and the prop key of the property. eventproperties
     * must already have been built by reportViewed.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value)
    {
        eventproperties.put(property.getEvarFor(),
                value);
        eventproperties.put(property.getPropFor(),
                value);
    }
    
    public void reportViewed()
    {
        // Rebuilt on each call, so no property from an earlier report remains.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activity.get(),
                ReportingEventHelper.ReportingEventPageName.servicesettings.getValue());
        ReportingManagerFactory.getInstance()
                .postEvent(new ReportingEvent(TAG,
                        ReportingEventHelper.ReportingEventNumber.viewed.getCode(),
                        ReportingEventHelper.ReportingEventNumber.viewed.getEvent(),
                        ReportingEvent.ReportingEventLevel.info,
                        eventproperties));
        
        MixpanelHelper.getHelperInstance().sendTopic(MixpanelReporting.Event.topic_selected,
                null,
                null,
                "Service Settings");
    }
    
}
