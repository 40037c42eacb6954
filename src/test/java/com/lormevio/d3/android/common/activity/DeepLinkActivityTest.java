/*
 * Tests the activity that receives VIEW intents for the app's link scheme. A cold link, with no
 * task set up, goes through the splash screen to a title's details, or to Home on the tab that the
 * link's host names. A warm link, with Home reported as the base of the running task, opens the
 * details straight away. A link without a contentId finishes without storing anything. Results are
 * checked through the next started activities, the deep-link object kept in the AppConfig
 * singleton, and a recursive search for visible text.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.controller.StarzPlayService;
import com.lormevio.d3.android.common.util.ApplicationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** A new process has not checked its resources yet; the JVM keeps the time between tests. */
    @Before
    @After
    public void freshProcess() {
        // Static, so it is reset both before and after each test to keep other tests' starts from
        // carrying over.
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
    }

    @After
    public void forgetDeepLink() {
        // AppConfig is a singleton that outlives the test, so a stored link would otherwise leak
        // into later tests.
        AppConfig.getInstance().setDeepLinkDTO(null);
    }

    @Test
    public void coldLinkGoesThroughTheSplashToTheDetailsOfTheTitle() throws Exception {
        // Cold start: no startApp, only the host setup that startApp would otherwise do.
        prepareHost();
        // The referrer query parameter ends up in the stored deep-link object, which is checked
        // below.
        openLink("encoreplay://detail?contentId=101&referrer=partner");

        // nextActivity is called in order, so the splash screen must be started before the
        // details.
        AppTestSupport.nextActivity(SplashScreenActivity.class);
        MovieInfoActivity details = AppTestSupport.nextActivity(MovieInfoActivity.class).get();

        assertEquals("partner", AppConfig.getInstance().getDeepLinkDTO().getReferrer());
        assertTrue(shows(details.getWindow().getDecorView(), "Harbor Lights"));
    }

    @Test
    public void warmLinkOpensTheDetailsStraightAway() throws Exception {
        AppTestSupport.startApp();
        // the app's task runs with Home at its base, as the system reports it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Robolectric's ActivityManager reports the tasks it is given; here it reports one task
        // with Home at both its base and its top.
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        openLink("encoreplay://detail?contentId=104");

        MovieInfoActivity details = AppTestSupport.nextActivity(MovieInfoActivity.class).get();
        assertTrue(shows(details.getWindow().getDecorView(), "Deep Orbit"));
        // The details screen stays open rather than finishing straight after it is started.
        assertFalse(details.isFinishing());
    }

    @Test
    public void coldLinkWhoseHostNamesATabOpensHomeOnThatTab() throws Exception {
        prepareHost();
        // The host names the Movies tab, and the contentId is still present, with the value 0.
        openLink("encoreplay://Movies?contentId=0");

        AppTestSupport.nextActivity(SplashScreenActivity.class);
        HomeActivity home = AppTestSupport.nextActivity(HomeActivity.class).get();

        assertEquals("Movies", home.getSupportActionBar().getSelectedTab().getText().toString());
    }

    @Test
    public void aLinkWithoutAContentIdClosesWithoutOpeningAnything() throws Exception {
        // The URI has no contentId query parameter at all.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("encoreplay://Movies"));
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();

        assertTrue(link.isFinishing());
        // Nothing is stored in the singleton for such a link.
        assertNull(AppConfig.getInstance().getDeepLinkDTO());
    }

    /** Opens the link as the system does for a VIEW intent with the app's scheme. */
    private static void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup drives the activity through create, start and resume; what it starts is read later
        // through nextActivity.
        Robolectric.buildActivity(DeepLinkActivity.class, intent).setup();
    }

    /** What AppTestSupport.startApp does for the host before the first activity. */
    private static void prepareHost() {
        // Gives the shadowed secure settings a device id before any activity starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "standin-device-1");
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, StarzPlayService.class);
        // Makes bindService for this component return the binder of a service built in-process, so
        // the app gets a live binding without a separate process.
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(StarzPlayService.class, service).create().get().onBind(service));
    }

    private static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, so text in hidden views does not
        // count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth first, returning on the first match anywhere below.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
