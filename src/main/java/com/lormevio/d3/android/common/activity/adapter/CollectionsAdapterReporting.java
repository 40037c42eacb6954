/*
 * Keeps one process-wide reporter that collection adapters use to post play-initiated and
 * title-inspected events to the reporting manager and the Mixpanel helper. init must run before
 * getInstance, which otherwise throws IllegalAccessError; each init repoints the shared instance
 * at a new activity and tag. The activity is held weakly, and each report method returns silently
 * once it has been collected. Each report rebuilds the shared eventproperties table from common
 * page properties, adds its values, posts a ReportingEvent, then sends to Mixpanel.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.app.Activity;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.alroto.android.model.PlayContent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

class CollectionsAdapterReporting {

	protected Hashtable<String, String> eventproperties;
	/**
	 * Held weakly so the long-lived singleton does not keep a destroyed activity in memory.
	 */
	private WeakReference<Activity> activityRef;
	private String TAG;
	/**
	 * Created on the first init and kept for the life of the process.
	 */
	private static CollectionsAdapterReporting reporting = null;

	private CollectionsAdapterReporting() {

	}

	public static void init(String TAG, Activity activity) {
		if (reporting == null) {
			reporting = new CollectionsAdapterReporting();
		}
		// Reassigned on every call, even when the instance exists, so the latest caller's activity
		// and tag win.
		reporting.activityRef = new WeakReference<>(activity);
		reporting.TAG = TAG;
	}

	public static CollectionsAdapterReporting getInstance() {
		if (reporting == null) {
			throw new IllegalAccessError(
					"Reporting was un-initialized. Call init()");
		}
		return reporting;
	}

	private void setReportingValue(ReportingEventHelper.ReportingEventProperty property, String value) {
		// Each value is written under both the property's evar key and its prop key.
		// eventproperties must already be built by the calling report method.
		this.eventproperties.put(property.getEvarFor(), value);
		this.eventproperties.put(property.getPropFor(), value);
	}

	public void reportPlayInitiated(final PlayContent aPlayableContent) {
		Activity activity = activityRef.get();
		if (activity == null) return;

		// The page is featured landing for movies and originals landing for every other type.
		String page = ReportingEventHelper.ReportingEventPageName.originalslanding.getValue();

		if (aPlayableContent.getContentTypeEnum() == PlayContent.ContentType.MOVIE)
			page = ReportingEventHelper.ReportingEventPageName.featuredlanding.getValue();

		this.eventproperties = ReportingEventHelper
				.generateCommonEventProperties(activity, page);
		// The activity must be a BaseActionBarActivity, or this cast throws.
		String contentTitle = ((BaseActionBarActivity) activity)
				.getContentTitle(aPlayableContent);
		setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title,
				ReportingUtil.getAssetTitle(aPlayableContent, contentTitle));
		setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,
				ReportingUtil.getAssetType(aPlayableContent));

		ReportingManagerFactory
		.getInstance()
		.postEvent(
				new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.play_initiated.getCode(),
						ReportingEventHelper.ReportingEventNumber.play_initiated.getEvent(),
						ReportingEvent.ReportingEventLevel.info, this.eventproperties));

		// A session id is passed to Mixpanel only while a second-screen controller exists and is
		// connected; otherwise null is sent.
		String sessionId = null;

		if (SecondScreenController.getInstance() != null
				&& SecondScreenController.getInstance().isConnected())
			sessionId = SecondScreenController.getInstance().getSessionId();

		MixpanelHelper.getHelperInstance().sendPlayBackInitiated(aPlayableContent,
				contentTitle, sessionId, page);

	}
	
	/**
	 * Reports that a title was inspected in a collection.
	 */
	public void reportTitleInspected(PlayContent playContent, String categoryName) {
		// Uses the collection page and sets content_title instead of the asset properties.
		Activity activity = activityRef.get();
		if (activity == null) return;

		this.eventproperties = ReportingEventHelper
				.generateCommonEventProperties(activity,ReportingEventHelper.ReportingEventPageName.collection.getValue());
		String contentTitle = ((BaseActionBarActivity) activity)
				.getContentTitle(playContent);
		
		// The Mixpanel context below is "Collection - " plus the category, e.g. "Collection -
		// Comedy".
		setReportingValue(ReportingEventHelper.ReportingEventProperty.content_title, ReportingUtil.getContentTitle(playContent, contentTitle));

		ReportingManagerFactory
		.getInstance()
		.postEvent(
				new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.title_inspected.getCode(),
						ReportingEventHelper.ReportingEventNumber.title_inspected.getEvent(),
						ReportingEvent.ReportingEventLevel.info, this.eventproperties));
		// Report Mixpanel
		MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.content_selected, playContent,
				contentTitle, "Collection - " + categoryName);
	}

	/**
	 * Like reportPlayInitiated but always uses the collection page and also records the
	 * authorisation type.
	 */
	public void reportPlayInitiatedHandset(final PlayContent aPlayableContent) {
		Activity activity = activityRef.get();
		if (activity == null) return;

		this.eventproperties = ReportingEventHelper
				.generateCommonEventProperties(activity,
						ReportingEventHelper.ReportingEventPageName.collection.getValue());

		String contentTitle = ((BaseActionBarActivity) activity)
				.getContentTitle(aPlayableContent);
		setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_title,
				ReportingUtil.getAssetTitle(aPlayableContent, contentTitle));
		setReportingValue(ReportingEventHelper.ReportingEventProperty.asset_type,
				ReportingUtil.getAssetType(aPlayableContent));
		if (activity != null) {
			boolean isLogin = ((ApplicationHelper) activity.getApplication())
					.isLogin();
			tryAugmentAuthzTypeProperty(this.eventproperties,
					aPlayableContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW,
					isLogin);
		}
		ReportingManagerFactory
				.getInstance()
				.postEvent(
						new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.play_initiated.getCode(),
								ReportingEventHelper.ReportingEventNumber.play_initiated.getEvent(),
								ReportingEvent.ReportingEventLevel.info, this.eventproperties));

		String sessionId = null;

		if (SecondScreenController.getInstance() != null
				&& SecondScreenController.getInstance().isConnected())
			sessionId = SecondScreenController.getInstance().getSessionId();

		MixpanelHelper.getHelperInstance().sendPlayBackInitiated(
				aPlayableContent,
				contentTitle,
				sessionId,
				ReportingEventHelper.ReportingEventPageName.collection.getValue());

	}

	/**
	 * Sets authz_type to "Public" for previews, otherwise to "Subscription" when logged in and
	 * "Free" when not; it does nothing when the table is null.
	 */
	private void tryAugmentAuthzTypeProperty(
			Hashtable<String, String> eventProperties, boolean isPreview,
			boolean isLoggedIn) {

		if (eventProperties != null) {
			String authzType = "";
			if (isPreview) {
				authzType = "Public";
			} else {
				authzType = isLoggedIn == true ? "Subscription" : "Free";
			}
			setReportingValue(ReportingEventHelper.ReportingEventProperty.authz_type, authzType);
		}
	}

}
