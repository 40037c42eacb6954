/*
 * Checks that launching the application while the server from AppTestSupport is stopped ends in a
 * dialog whose text includes the no_connection string, and that no other activity is started. The
 * class-level hooks stop the server before the test and start it again after the class, so later
 * test classes find it running. The per-test hook clears the static ApplicationHelper flags that a
 * failed start sets, because they belong to the process and not to one test.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionStartTest {

    /** The server is down before the application starts, so that its connection probe fails. */
    @BeforeClass
    public static void stopServer() throws Exception {
        AppTestSupport.server().stop();
    }

    @AfterClass
    public static void startServer() throws Exception {
        AppTestSupport.server().start();
    }

    /** The flags that a start with no connection leaves, as a new process has them. */
    @After
    public void resetFlags() {
        // These are static fields, so between tests run in the same process nothing but this reset
        // returns them to false; a later test could otherwise see a no-connection or
        // download-error state.
        ApplicationHelper.noInternetConnection = false;
        ApplicationHelper.resourceDownloadErroredOut = false;
        ApplicationHelper.resourceDownloadInProgress = false;
        ApplicationHelper.resourceDownloadSocketTimeoutOut = false;
        ApplicationHelper.resourceDownloadStringsIOErroredOut = false;
        ApplicationHelper.resourceDownloadStringsParseErroredOut = false;
    }

    @Test
    public void aStartWithNoConnectionEndsInItsDialog() throws Exception {
        AppTestSupport.launch();

        // The title is read from resources, so the check follows the no_connection string
        // resource.
        final String title = TextUtils.getString(RuntimeEnvironment.getApplication(), R.string.no_connection);
        // Polls until the latest dialog is showing and some text in its view tree contains the
        // title.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && AppTestSupport.shownTexts(dialog.getWindow().getDecorView()).contains(title);
            }
        });
        // Null means the launch started no further activity after it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
