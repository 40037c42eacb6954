/*
 * Posts splash-view, launch, login-success and authorization-failure reporting events through one
 * process-wide instance. init must run before getInstance, which otherwise throws
 * IllegalAccessError. init keeps any existing instance and only replaces its activity reference
 * and tag. Each report method rebuilds eventproperties from the common properties for its page and
 * posts a ReportingEvent through ReportingManagerFactory. All but reportViewed also send a
 * Mixpanel event.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting.Event;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class SplashScreenActivityReporting {

	private static SplashScreenActivityReporting reporting = null;
	/**
	 * A weak reference does not keep the activity alive; once it is collected, get() returns null,
	 * and that null is passed on to generateCommonEventProperties.
	 */
	private WeakReference<Activity> activityRef;
	private String TAG;
	/**
	 * Replaced by every report method; setReportingValue writes into whichever map the last report
	 * built, so it must run after that map is generated.
	 */
	protected Hashtable<String, String> eventproperties;
	
	/**
	 * Private, so the only instance is the one init creates.
	 */
	private SplashScreenActivityReporting() {

	}

	public static void init(String TAG, Activity activity) {
		if (reporting == null) {
			reporting = new SplashScreenActivityReporting();
		}
		// Each init overwrites both fields, so all later reports use the most recent caller's
		// activity and tag.
		reporting.activityRef = new WeakReference<Activity>(activity);
		reporting.TAG = TAG;
	}

	public static SplashScreenActivityReporting getInstance() {
		if (reporting == null) {
			throw new IllegalAccessError(
					"Reporting was un-initialized. Call init()");
		}
		return reporting;
	}
	
	
	/**
	 * Each property is written twice, once under its evar key and once under its prop key, both
	 * with the same value.
	 */
	private void setReportingValue(ReportingEventProperty name, String value) {
		
		eventproperties.put(name.getEvarFor(), value);
		eventproperties.put(name.getPropFor(), value);
	}

	/**
	 * Splash Screen viewed
	 */
	public void reportViewed() {
		// Uses the splash-screen page name; no Mixpanel event is sent for this report.
		eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(),
				ReportingEventPageName.splashscreen.getValue());

		ReportingEvent reportEvent = new ReportingEvent(
				TAG,
				ReportingEventNumber.viewed.getCode(),
				ReportingEventNumber.viewed.getEvent(),
				ReportingEvent.ReportingEventLevel.info, eventproperties);
		ReportingManagerFactory.getInstance().postEvent(reportEvent);

	}

	/**
	 * start event
	 */
	public void reportLaunched() {

		// Same event shape as reportViewed, but for the app-launch page and with the launched
		// event number.
		eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(),
				ReportingEventPageName.applaunch.getValue());

		ReportingEvent reportEvent = new ReportingEvent(
				TAG,
				ReportingEventNumber.launched.getCode(),
				ReportingEventNumber.launched.getEvent(),
				ReportingEvent.ReportingEventLevel.info, eventproperties);
		ReportingManagerFactory.getInstance().postEvent(reportEvent);
		
		MixpanelHelper.getHelperInstance().send(Event.launched);
	}

	public void reportLoginSuccess() {

		eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(),
				ReportingEventPageName.affiliatelogin.getValue(),true);

		ReportingEvent reportEvent = new ReportingEvent(
				TAG,
				ReportingEventNumber.login_success.getCode(),
				ReportingEventNumber.login_success.getEvent(),
				ReportingEvent.ReportingEventLevel.info, eventproperties);
		ReportingManagerFactory.getInstance().postEvent(reportEvent);
		
		MixpanelHelper.getHelperInstance().send(Event.login_success);
	}

	public void reportAuthZViewed(String errMsg) {
		// Posted as a viewed event on the authorization-failure page, with the error text added
		// under both of its property keys.
		eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(),
				ReportingEventPageName.authorizationfailure.getValue(), true);
		
		// Add error_text
		setReportingValue(ReportingEventProperty.error_text, errMsg);

		ReportingEvent reportEvent = new ReportingEvent(
				TAG,
				ReportingEventNumber.viewed.getCode(),
				ReportingEventNumber.viewed.getEvent(),
				ReportingEvent.ReportingEventLevel.info, eventproperties);
		ReportingManagerFactory.getInstance().postEvent(reportEvent);
		
		// Mixpanel receives a notice carrying the same error message and the label
		// "Authorization".
		MixpanelHelper.getHelperInstance().sendMessage(
				Event.notice, errMsg, "Authorization");

	}

}
