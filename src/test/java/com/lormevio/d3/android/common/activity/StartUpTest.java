/*
 * Start-up tests run under Robolectric and check three things. A started app reaches Home with the
 * catalog from the server and four tabs. The analytics library has kept a launch event in its
 * local database. A downloaded string with an escaped dollar sign comes back as the sign. The
 * support's server is set up once for the class, before any test.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void startUpReachesHomeWithTheCatalogOfTheServer() throws Exception {
        // startApp returns a controller, and get() gives the Home activity it drove the start to.
        HomeActivity home = AppTestSupport.startApp().get();

        assertTrue(ApplicationHelper.isCatalogLoaded());
        // Content 101 is looked up in the shared config, so the title proves the catalog holds the
        // server's data, not just that the loaded flag is set.
        assertEquals("Harbor Lights", AppConfig.getInstance().getPlayContent(101).getTitle());
        assertEquals(4, home.getSupportActionBar().getTabCount());
    }

    @Test
    public void startUpReportsTheLaunchToMixpanel() throws Exception {
        AppTestSupport.startApp();

        // the library keeps the events that it could not send in its database
        final File db = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The file only appears once the library has written to it, so polling goes on
                // until then.
                if (!db.exists()) {
                    return false;
                }
                SQLiteDatabase events = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = events.rawQuery("SELECT data FROM events", null);
                boolean launched = false;
                while (cursor.moveToNext()) {
                    // The |= keeps the flag true once any row matches, while every row is still
                    // read.
                    launched |= cursor.getString(0).contains("\"event\":\"App Accessed\"");
                }
                // Both are closed on each poll, so the next poll opens the file afresh.
                cursor.close();
                events.close();
                return launched;
            }
        });
    }

    @Test
    public void aDownloadedStringWithAnEscapedDollarSignShowsTheSign() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Java source's double backslash leaves one backslash in the string, so the saved
        // value holds the literal escape, which the assertion expects getString to return as the
        // dollar sign.
        new TextUtils(app).saveString(app, new String[][] {{"price_note", "Only \\u0024 5 a month"}});

        assertEquals("Only $ 5 a month", TextUtils.getString(app, "price_note"));
    }
}
