/*
 * Keeps one shared reporter that posts account-info page events to the reporting manager, and on
 * updates also passes the changed field name to the Mixpanel helper. init must run before
 * getInstance; every later init reuses the same instance and only replaces its activity and tag,
 * so the most recent caller's values are used for all later reports. The activity is held through
 * a weak reference and is read again each time an event is built.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent.ReportingEventLevel;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class AccountInfoFragmentReporting{
	
	private String TAG;
	/**
	 * Created at most once, by the first init call, and never cleared afterwards.
	 */
	private static AccountInfoFragmentReporting reporting = null;
	private WeakReference<Activity> activity;
	protected Hashtable<String, String> eventproperties;
	
	private AccountInfoFragmentReporting(){
	}
	
	public static void init(String TAG,Activity activity){
		if (reporting == null) { 
			reporting = new AccountInfoFragmentReporting();
		}
		// Replaced on every init, so reports go out with the latest activity that called init.
		reporting.activity = new WeakReference<Activity>(activity);
		reporting.TAG = TAG;
	}
	
	public static AccountInfoFragmentReporting getInstance(){
		
		if (reporting == null) {
			// Thrown when getInstance runs before any init call.
			throw new IllegalAccessError("Reporting was un-initialized. Call init()");
		}
		return reporting;
	}
	
	public void reportViewed(){
		// activity.get() returns null once the activity has been collected, and that null is
		// passed on to build the common properties.
		Hashtable<String, String> eventproperties =ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventPageName.accountinfo.getValue());

		ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(
				TAG, ReportingEventNumber.viewed.getCode(),
				ReportingEventNumber.viewed.getEvent(),ReportingEventLevel.info,eventproperties));

	}
	
	public void reportUpdated(String fieldName){
		Hashtable<String, String> eventproperties =ReportingEventHelper.generateCommonEventProperties(activity.get(), ReportingEventPageName.accountinfo.getValue());

		ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(
				TAG, ReportingEventNumber.updated.getCode(),
				ReportingEventNumber.updated.getEvent(),ReportingEventLevel.info,eventproperties));
		
		// Runs after the updated event has been posted, so each account update produces both
		// events.
		MixpanelHelper.getHelperInstance().sendAccountUpdated(fieldName);

	}
}
