/*
 * Sends the logout page's analytics event to the reporting manager and to Mixpanel. A single
 * shared instance is set up by init(), which must run before getInstance() to avoid
 * IllegalAccessError.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/*
 * This class is a bridge between the settings screens and @ReportingManager
 * and holds the reporting requests of the logout page.
 *
 */
class SettingActivityReporting {

    //region Members
    private String  TAG;
    private WeakReference<Activity> activityRef;
    protected Hashtable<String,String> eventproperties;

    private static SettingActivityReporting reporting;
    //endregion Members

    //region Constructors
    private SettingActivityReporting(){}

    public static void init(String TAG, Activity activity) {
        if (reporting == null) reporting = new SettingActivityReporting();
        // The instance is created once, but each init() replaces the activity and tag, so the
        // latest call wins.
        reporting.activityRef = new WeakReference<Activity>(activity);
        reporting.TAG = TAG;
    }

    public static SettingActivityReporting getInstance() {
        if (reporting == null) throw new IllegalAccessError("Reporting was un-initialized. Call init()");
        return reporting;
    }
    //endregion Constructors

    //region Report Methods

    public void reportViewed() {
        // Properties are rebuilt for the logout page on every call, and the posted event is
        // logged_out.
        eventproperties = ReportingEventHelper.generateCommonEventProperties(activityRef.get(), ReportingEventHelper.ReportingEventPageName.logout.getValue());

        ReportingManagerFactory.getInstance().postEvent(new ReportingEvent(TAG,
                ReportingEventHelper.ReportingEventNumber.logged_out.getCode(),
                ReportingEventHelper.ReportingEventNumber.logged_out.getEvent(),
                ReportingEvent.ReportingEventLevel.info,
                eventproperties));
        // Mixpanel gets the matching logged_out event with no extra properties.
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.logged_out);
    }

    //endregion Report Methods

}
