/*
 * Keeps one shared reporter for the terms of use page. init creates it on the first call and on
 * every call rebinds the tag and a weakly held activity; getInstance throws IllegalAccessError
 * until init has run. reportViewed posts a "viewed" event built from the common properties for the
 * termsofuse page, then sends a Mixpanel topic_selected event labelled "Terms and Conditions".
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent.ReportingEventLevel;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class TOSReporting{
	private String TAG;
	/**
	 * Held weakly so the reporter does not keep an activity alive; get() can return null once the
	 * activity is gone, and that null is passed on to generateCommonEventProperties.
	 */
	private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
	protected Hashtable<String, String> eventproperties;
	
	private TOSReporting () {
	}

	private static TOSReporting reporting;
	/**
	 * Later calls reuse the same instance, so the most recent caller's tag and activity apply to
	 * every report after it.
	 */
	public static void init(String TAG, Activity activity) {
		if (reporting == null) {
			reporting = new TOSReporting();
		}
		reporting.activityRef = new WeakReference<Activity>(activity);
		reporting.TAG = TAG;
	}
	
	public static TOSReporting getInstance() {
		if (reporting == null) {
			throw new IllegalAccessError("Reporting was un-initialized. Call init()");
		}
		return reporting;
	}	
	
	/**
	 * Stores the same value under both the evar key and the prop key of the property.
	 */
	private void setReportingValue(ReportingEventProperty property, String value) {
		eventproperties.put(property.getEvarFor(),  value);
		eventproperties.put(property.getPropFor(),  value);
	}

	public void reportViewed() {
		Activity activity = activityRef.get();
		Hashtable<String, String> eventproperties = ReportingEventHelper.generateCommonEventProperties(activity, ReportingEventPageName.termsofuse.getValue());
		ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(
				TAG, ReportingEventNumber.viewed.getCode(), ReportingEventNumber.viewed.getEvent(),
				ReportingEventLevel.info, eventproperties));
		// send Mixpanel event
        MixpanelHelper.getHelperInstance() 
        	.sendTopic(MixpanelReporting.Event.topic_selected, null, null, "Terms and Conditions"); 

	}
	
}
