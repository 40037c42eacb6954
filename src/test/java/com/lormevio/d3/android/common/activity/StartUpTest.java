package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.ApplicationHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void startUpReachesHomeWithTheCatalogOfTheServer() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();

        assertTrue(ApplicationHelper.isCatalogLoaded());
        assertEquals("Harbor Lights", AppConfig.getInstance().getPlayContent(101).getTitle());
        assertEquals(4, home.getSupportActionBar().getTabCount());
    }
}
