/*
 * Posts analytics events for the screens of a sign-in and registration wizard through one shared
 * instance. init stores the reporting tag and a weak reference to the activity, and must run
 * before getInstance, which otherwise throws IllegalAccessError. Each report method rebuilds the
 * eventproperties table from the activity and a page name, adds any error or distributor values,
 * and then posts a ReportingEvent through ReportingManagerFactory. The registration, login and
 * authorization-failure methods also send a Mixpanel event. Each report call replaces
 * eventproperties, so setReportingValue only changes the table built by the call that invokes it.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber.login_failure;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber.login_success;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber.registration_completed;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber.registration_started;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventNumber.viewed;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName.authorizationfailure;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName.loginnotice;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName.registrationaccountinfo;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName.registrationconfirmation;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName.televisionprovider;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventPageName.welcomenotice;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty.distributor;
import static com.lormevio.d3.android.common.reporting.ReportingEventHelper.ReportingEventProperty.error_text;

class WizardActivityReporting {
    /**
     * The shared instance is created lazily by init and is never cleared, so a later init call
     * rebinds this same object to a new activity and tag.
     */
    private static WizardActivityReporting reporting;
    private String TAG;
    /**
     * Holds the properties for the event being built. Each report method replaces it at its start,
     * so values must be added after that reassignment.
     */
    protected Hashtable<String, String> eventproperties;
    /**
     * Held weakly so the static instance does not keep an activity alive. get() can return null
     * once the activity is collected, and that null is then passed to the property helpers.
     */
    private WeakReference<Activity> activityRef;

    // private constructor
    private WizardActivityReporting() {
    }

    /**
     * initialize with the reporting tag and activity
     */

    public static void init(String TAG, Activity activity) {
        if (reporting == null) {
            reporting = new WizardActivityReporting();
        }

        // This is reassigned even when the instance already exists, so every later report uses the
        // most recently initialised activity and tag.
        reporting.activityRef = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    /**
     * return the instance
     *
     * @return instance
     */
    public static WizardActivityReporting getInstance() {
        if (reporting == null) {
            throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        }

        return reporting;
    }

    /**
     * Stores the same value under both the evar key and the prop key of the property, so both
     * reporting dimensions carry it. It relies on the caller having already built eventproperties;
     * before any report method has run the table is null.
     */
    private void setReportingValue(ReportingEventHelper.ReportingEventProperty event, String value) {
        eventproperties.put(event.getEvarFor(), value);
        eventproperties.put(event.getPropFor(), value);
    }

    public void reportViewed() {
        // Uses the affiliate login page name with the extra true flag, so it builds the same
        // properties as reportAffiliateLoginViewed.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventPageName.affiliatelogin.getValue(), true);
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, viewed.getCode(), viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportWelcomeNoticeViewed() {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), welcomenotice.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, viewed.getCode(), viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportLoginNoticeViewed() {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), loginnotice.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, viewed.getCode(), viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportRegistrationAccInfoViewed() {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), registrationaccountinfo.getValue(), true);
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, viewed.getCode(), viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportRegistrationStarted() {
        // Reuses the registration account info page name rather than a separate page. Its
        // properties therefore match reportRegistrationAccInfoViewed, but it posts the
        // registration_started code.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), registrationaccountinfo.getValue(), true);
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                registration_started.getCode(),
                registration_started.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.registration_started);
    }

    public void reportLoginSuccess() {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventPageName.affiliatelogin.getValue(), true);
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                login_success.getCode(),
                login_success.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.login_success);
    }

    public void reportLoginFailure(String p_distributor, String p_error) {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), loginnotice.getValue());
        // The distributor is added only when one is given, but the error text is always set.
        if (p_distributor != null) {
            setReportingValue(distributor, p_distributor);
        }
        setReportingValue(error_text, p_error);
        // This is the only event here posted at error level. The other report methods use info.
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, login_failure.getCode(), login_failure.getEvent(), ReportingEvent.ReportingEventLevel.error, eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.login_failed);
    }

    public void reportTelevisionProviderViewed() {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), televisionprovider.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, viewed.getCode(), viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportRegistrationConfViewed() {
        // Uses the registration-complete property builder instead of the common one used by the
        // other view events.
        eventproperties = ReportingEventHelper.generateRegistrationCompleteEventProperties(activityRef.get(), registrationconfirmation.getValue());
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG, viewed.getCode(), viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    /**
     * tracking the registration
     */
    public void reportRegistrationCompleted() {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), registrationconfirmation.getValue(), true);
        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                registration_completed.getCode(),
                registration_completed.getEvent(),
                ReportingEvent.ReportingEventLevel.info, eventproperties));
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.registration_completed);
    }

    public void reportAffiliateLoginViewed(String mvpdId) {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get()
                                                                             , ReportingEventPageName.affiliatelogin.getValue(), true);

        ReportingManagerFactory.getInstance()
                .postEvent(new ReportingEvent(TAG, viewed.getCode(), viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
    }

    public void reportAuthZFailureViewed(String errMsg) {
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get()
                                                                             , authorizationfailure.getValue(), true);

        // Hashtable rejects null values, so a null message is stored as an empty string.
        setReportingValue(ReportingEventProperty.error_text, errMsg == null ? "" : errMsg);

        ReportingManagerFactory.getInstance()
                .postEvent(new ReportingEvent(TAG, viewed.getCode(), viewed.getEvent(), ReportingEvent.ReportingEventLevel.info, eventproperties));
        // Unlike the other Mixpanel calls, this one sends the raw errMsg with an "Authorization"
        // label alongside the notice event.
        MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, errMsg, "Authorization");
    }
}
