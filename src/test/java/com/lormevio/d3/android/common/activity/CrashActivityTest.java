/*
 * Tests the app's crash handling. An exception left uncaught on any thread leads to a crash
 * activity with a shutdown dialog, whose button ends the app, clears its catalog and records the
 * crash time in shared preferences. A start made soon after a recorded crash ends at once.
 * System.exit is caught by a SecurityManager that is installed before each test and restored after
 * it; the manager records the status and throws, so the JVM keeps running. The static
 * resource-check timestamp is reset around each test.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {

    /** Turns the app's System.exit into an exception, so that the test JVM keeps running. */
    private static final class NoExit extends SecurityManager {
        /**
         * Volatile because exit can be called on the worker thread while the test thread reads the
         * field; null means exit has not been called.
         */
        volatile Integer status;

        /**
         * The empty override lets every other permission check pass, so only exit is stopped.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing keeps System.exit from going on; the caller sees the SecurityException in
            // its place.
            throw new SecurityException("exit " + status);
        }
    }

    private NoExit noExit;
    private SecurityManager previous;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** A new process has not checked its resources yet; the JVM keeps the time between tests. */
    @Before
    @After
    public void freshProcess() {
        // The field is static, so without this reset a time left by one test would carry over into
        // the next in the same JVM.
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
    }

    @Before
    public void catchExit() {
        // Kept so that allowExit can put back whatever manager was there before.
        previous = System.getSecurityManager();
        noExit = new NoExit();
        System.setSecurityManager(noExit);
    }

    @After
    public void allowExit() {
        System.setSecurityManager(previous);
    }

    @Test
    public void uncaughtExceptionShowsTheShutdownDialogWhichRecordsTheCrash() throws Exception {
        AppTestSupport.startApp();
        ApplicationHelper app = (ApplicationHelper) RuntimeEnvironment.getApplication();
        // The catalog is present after startup, so the false result checked later shows that the
        // dialog's button cleared it.
        assertTrue(app.hasCatalog());

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("worker failed");
            }
        });
        worker.start();
        // The uncaught handler runs on the worker thread and asks to exit with status 10; join
        // makes sure this has happened before the status is read.
        worker.join();
        assertEquals(Integer.valueOf(10), noExit.status);

        AppTestSupport.nextActivity(CrashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.shutdown_error_title), ((TextView) dialog.findViewById(R.id.server_error_txt_title)).getText().toString());

        // Taken before the click, so the recorded crash time must lie between this value and the
        // time read after it.
        long before = System.currentTimeMillis();
        try {
            // The button calls exit with 0, which comes back as a SecurityException; if no
            // exception is thrown, the test fails.
            dialog.findViewById(R.id.btn_one).performClick();
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertEquals(Integer.valueOf(0), noExit.status);
        }
        assertFalse(app.hasCatalog());
        // The crash time is stored as a string of milliseconds; the default "0" would fail the
        // range check below.
        long crashTime = Long.parseLong(app.getSharedPreferences(ApplicationHelper.CRASH_RECORDER_PROP_FILE, Context.MODE_PRIVATE)
                .getString(ApplicationHelper.CRASH_TIME, "0"));
        assertTrue(crashTime >= before && crashTime <= System.currentTimeMillis());
    }

    @Test
    public void startWithinThreeSecondsOfACrashEndsAtOnceAndALaterOneRuns() throws Exception {
        ApplicationHelper app = (ApplicationHelper) RuntimeEnvironment.getApplication();
        // A crash recorded just now lies inside the window, so onCreate exits with status 0.
        recordCrash(app, System.currentTimeMillis());
        try {
            app.onCreate();
            fail("the app started again right after a crash");
        } catch (SecurityException exit) {
            assertEquals(Integer.valueOf(0), noExit.status);
        }

        // Cleared so that the check below shows onCreate did not call exit at all.
        noExit.status = null;
        // A crash 5000 ms ago lies beyond the three seconds, so this start goes through.
        recordCrash(app, System.currentTimeMillis() - 5000);
        app.onCreate();
        assertEquals(null, noExit.status);
    }

    private static void recordCrash(ApplicationHelper app, long time) {
        // commit writes synchronously, so onCreate reads the new value at once.
        app.getSharedPreferences(ApplicationHelper.CRASH_RECORDER_PROP_FILE, Context.MODE_PRIVATE).edit()
                .putString(ApplicationHelper.CRASH_TIME, String.valueOf(time)).commit();
    }
}
