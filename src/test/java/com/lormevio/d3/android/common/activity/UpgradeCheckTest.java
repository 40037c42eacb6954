/*
 * Version-check tests that each override one field of the server's config, launch the app and
 * check whether it stops at an upgrade dialog or goes on to Home. The @After puts the config back,
 * so the next launch sees the data set's values. waitForDialog polls until the latest dialog is
 * showing and holds a given title.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** The data set's config again for the next start. */
    @After
    public void resetConfig() throws Exception {
        AppTestSupport.server().resetConfig();
    }

    @Test
    public void anAppBelowTheRequiredVersionStopsAtTheForcedUpgradeDialog() throws Exception {
        AppTestSupport.server().overrideConfig("requiredversion", "2.6.0");
        AppTestSupport.launch();

        waitForDialog(R.string.forced_upgrade_title);
        // No activity was started, so Home was never opened behind the forced dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anAppBelowTheSuggestedVersionGoesOnToHomeWhenTheUpgradeIsPutOff() throws Exception {
        AppTestSupport.server().overrideConfig("suggestedversion", "2.6.0");
        AppTestSupport.launch();

        Dialog dialog = waitForDialog(R.string.suggested_upgrade_title);
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel puts the upgrade off, and nextActivity then expects Home to be the activity
        // started.
        AppTestSupport.nextActivity(HomeActivity.class);
    }

    @Test
    public void anAppWithATwoDigitPartAboveTheRequiredVersionGoesOnToHome() throws Exception {
        AppTestSupport.server().overrideConfig("requiredversion", "2.9.0");
        Application app = RuntimeEnvironment.getApplication();
        // Sets the version the package manager reports. Part by part, 10 is above 9, so 2.10.0
        // passes 2.9.0; compared as text it would sort below, since '1' comes before '9'.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.10.0";
        AppTestSupport.launch();

        AppTestSupport.nextActivity(HomeActivity.class);
    }

    /** Waits until the latest dialog shows the title, and returns it. */
    private static Dialog waitForDialog(int title) throws Exception {
        final String text = TextUtils.getString(RuntimeEnvironment.getApplication(), title);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Matching on the shown title rather than on the dialog's class tells the forced
                // and suggested dialogs apart.
                return dialog != null && dialog.isShowing() && AppTestSupport.shownTexts(dialog.getWindow().getDecorView()).contains(text);
            }
        });
        // Read again after the wait, so a dialog shown in between would be returned instead.
        return ShadowDialog.getLatestDialog();
    }
}
