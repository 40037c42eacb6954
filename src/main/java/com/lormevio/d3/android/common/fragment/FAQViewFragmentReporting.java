/*
 * Holds one lazily created reporting helper that keeps a weak reference to an activity and a tag,
 * and posts a "viewed" event for the FAQ page. The event carries the common event properties built
 * for that activity. init must be called before getInstance, which throws otherwise.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class FAQViewFragmentReporting {
	private static FAQViewFragmentReporting reporting;
	private String TAG;
	/**
	 * Weak, so the helper does not keep the activity alive; get() can return null after the
	 * activity is collected.
	 */
	private WeakReference<Activity> activity;
	
	protected Hashtable<String, String> eventproperties;

	private FAQViewFragmentReporting() {

	}

	/**
	 * Later calls reuse the same instance and replace its activity and tag.
	 */
	public static void init(String TAG, Activity activity) {

		if (reporting == null) {
			reporting = new FAQViewFragmentReporting();
		}
		reporting.activity = new WeakReference<Activity>(activity);
		reporting.TAG = TAG;
	}

	public static FAQViewFragmentReporting getInstance() {
		if (reporting != null)
			return reporting;

		// throw an exception
		throw new IllegalAccessError("Reporting was un-initialized. Call init()");
	}

	private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value) {
		// Writes the same value under the property's two keys. eventproperties must already be
		// set, as reportViewed does.
		eventproperties.put(property.getEvarFor(), value);
		eventproperties.put(property.getPropFor(), value);
	}

	// reporting viewed
	public void reportViewed() {		
		//specifications for viewed event
		{
			//populate general
			eventproperties=ReportingEventHelper.generateCommonEventProperties(activity.get(),
					ReportingEventHelper.ReportingEventPageName.faq.getValue());
		}
		//send event
		ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
				ReportingEventHelper.ReportingEventNumber.viewed.getCode(), ReportingEventHelper.ReportingEventNumber.viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
	}

}
