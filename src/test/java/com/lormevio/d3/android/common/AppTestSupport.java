package com.lormevio.d3.android.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.controller.StarzPlayService;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Runs the app as its host does: the stand-in server, the launcher activity and the main looper. */
public final class AppTestSupport {

    private static StandInServer server;

    private AppTestSupport() {
    }

    /**
     * The stand-in server, started once for the whole test run. Test classes call it from
     * {@code @BeforeClass}, so that it answers before the application starts.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app started, built and resumed as the host would. */
    public static <T extends Activity> ActivityController<T> nextActivity(Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** The texts of the text views shown under the view, in layout order, empty ones left out. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the shown text under the view: the nearest clickable view that holds it. */
    public static void click(View view, String text) throws Exception {
        View found = find(view, text);
        assertTrue("no " + text, found != null);
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts the app as its host does: the device id, the binding of the request service, then
     * the launcher activity that the manifest names, built and resumed. Its start-up runs on as
     * the test runs the main looper.
     */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // each test starts a new process with no stored data, so the resources are downloaded
        // again, not throttled by the download of an earlier test
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
        // nor has it the Mixpanel helper that an earlier test's start made for its own application
        for (Field field : new Field[] {MixpanelHelper.class.getDeclaredField("helper"), MixpanelReporting.class.getDeclaredField("reporting")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // a device has its id from the start: the host sets it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "standin-device-1");
        // the system binds the app's request service (RoboSpice) when an activity asks for it
        Intent service = new Intent(app, StarzPlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(StarzPlayService.class, service).create().get().onBind(service));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
    }

    /** Starts the app from its launcher activity and runs the start-up to the Home screen. */
    public static ActivityController<HomeActivity> startApp() throws Exception {
        launch();
        return nextActivity(HomeActivity.class);
    }
}
