/*
 * Lazily created singleton that posts the device list's update events to the reporting manager,
 * using the activity and tag from the most recent init call.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class DeviceListAdapterReporting {

    private static DeviceListAdapterReporting reporting;
    private String TAG;
    /**
     * Weak so the singleton does not keep a finished activity alive; get() returns null once that
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    
    protected Hashtable<String, String> eventproperties;

    private DeviceListAdapterReporting()
    {}

    public static void init(String TAG, Activity activity) {

        if(reporting==null){
            reporting = new DeviceListAdapterReporting();
        }

        reporting.activityRef = new WeakReference<>(activity);
        reporting.TAG = TAG;
    }

    /**
     * Throws IllegalAccessError until init has run at least once.
     */
    public static DeviceListAdapterReporting getInstance() {

        if(reporting == null){
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }

        return reporting;
    }
    
    /**
     * Stores the value under both the evar and the prop key of the property, so eventproperties
     * must already have been filled by reportUpdated.
     */
    private void setReportingValue(ReportingEventProperty property, String value) {
    	
		eventproperties.put(property.getEvarFor(), value);
		eventproperties.put(property.getPropFor(), value);
		
	}

    public void reportUpdated(){
    	
        // A fresh property table for the device management page is built on every call before the
        // event is posted.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventPageName.devicemanagement.getValue());
        
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, ReportingEventNumber.updated.getCode(), ReportingEventNumber.updated.getEvent(),ReportingEvent.ReportingEventLevel.info, eventproperties));
    }
}
