/*
 * Reports logout-screen analytics through one lazily created instance: init stores the caller's
 * tag and a weak reference to its activity, and getInstance returns that instance, so init must
 * run first. Each report method rebuilds the shared eventproperties table from the activity and
 * the logout page name, then posts an info-level ReportingEvent. reportLoggedOut also sends a
 * logged_out event through MixpanelHelper.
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

class LogoutViewFragmentReporting
{
    /**
     * Shared instance, created on the first init call and then reused by every later init and
     * getInstance call.
     */
    private static LogoutViewFragmentReporting reporting;
    private String                             TAG;
    private WeakReference<Activity>            activityRef;
    
    protected Hashtable<String, String>        eventproperties;
    
    private LogoutViewFragmentReporting()
    {
        // Private constructor prevents instantiation
    }
    
    public static void init(String TAG, Activity activity)
    {
        if (reporting == null)
        {
            reporting = new LogoutViewFragmentReporting();
        }
        // Each init call replaces the activity and tag, so later reports use the most recent
        // caller's values. The weak reference lets the activity be collected while this instance
        // lives on.
        reporting.activityRef = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }
    
    public static LogoutViewFragmentReporting getInstance()
    {
        if (reporting == null)
        {
            // Thrown when getInstance is called before any init call.
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }
        
        return reporting;
    }
    
    /**
     * Writes one value under both keys the property yields, its evar key and its prop key.
     * eventproperties is null until a report method has built it.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value)
    {
        eventproperties.put(property.getEvarFor(),
                value);
        eventproperties.put(property.getPropFor(),
                value);
    }
    
    public void reportLoggedOut()
    {
        // Rebuilt on every report, so properties from an earlier event never carry into this one.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(),
                ReportingEventHelper.ReportingEventPageName.logout.getValue());
        ReportingManagerFactory.getInstance()
                .postEvent(new ReportingEvent(TAG,
                        ReportingEventHelper.ReportingEventNumber.logged_out.getCode(),
                        ReportingEventHelper.ReportingEventNumber.logged_out.getEvent(),
                        ReportingEvent.ReportingEventLevel.info,
                        eventproperties));
        
        MixpanelHelper.getHelperInstance()
                .send(MixpanelReporting.Event.logged_out);
    }
    
    public void reportViewed()
    {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(),
                ReportingEventHelper.ReportingEventPageName.logout.getValue());
        ReportingManagerFactory.getInstance()
                .postEvent(new ReportingEvent(TAG,
                        ReportingEventHelper.ReportingEventNumber.viewed.getCode(),
                        ReportingEventHelper.ReportingEventNumber.viewed.getEvent(),
                        ReportingEvent.ReportingEventLevel.info,
                        eventproperties));
    }
}
