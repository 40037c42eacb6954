/*
 * Holds one shared reporting object for the device management screen. Each init call keeps the one
 * instance but replaces its activity reference and tag. reportViewed builds the common event
 * properties for the device management page and posts a viewed event.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class DeviceManagerFragmentReporting{
	
	/**
	 * The weak reference keeps the static instance from holding the activity, so get() may return
	 * null once the activity is gone.
	 */
	private WeakReference<Activity> activityRef;
	private static DeviceManagerFragmentReporting reporting;
	/**
	 * Null until reportViewed runs, and setReportingValue writes into it, so reportViewed must
	 * come first.
	 */
	protected Hashtable<String, String> eventproperties;
	private String TAG;

	private DeviceManagerFragmentReporting(){
		
	}
	
	public static void init(String deviceManagerFragment,
			Activity activity) {
		if (reporting == null){
			reporting = new DeviceManagerFragmentReporting();
		}
		reporting.activityRef = new WeakReference<Activity>(activity);
		reporting.TAG = deviceManagerFragment;
		
	}
	
	public static DeviceManagerFragmentReporting getInstance() {
		if (reporting == null)
			throw new IllegalAccessError("Reporting was un-initialized. Call init()");
		else
			return reporting;
	}
	
	/**
	 * Stores the same value under both the evar key and the prop key of the property.
	 */
	private void setReportingValue(ReportingEventHelper.ReportingEventProperty eventProperty,
			String value) {
		eventproperties.put(eventProperty.getEvarFor(), value);
		eventproperties.put(eventProperty.getPropFor(), value);
	}
	
	public void reportViewed() {
		
		// Each call replaces the previous property table with a new one.
		eventproperties = ReportingEventHelper.generateCommonEventProperties(
				activityRef.get(), ReportingEventHelper.ReportingEventPageName.devicemanagement.getValue());
		ReportingManagerFactory.getInstance().postEvent(
	                    new ReportingEvent(TAG,
	                    		ReportingEventHelper.ReportingEventNumber.viewed.getCode(),
	                    		ReportingEventHelper.ReportingEventNumber.viewed.getEvent(),		                                     
	                            ReportingEvent.ReportingEventLevel.info, eventproperties));

	}
}
