package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CollectionsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Before
    public void startAfresh() {
        // the resources that an earlier test's start-up downloaded went with its application
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
    }

    @Test
    public void aCollectionListsItsTitles() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        // as a title's collection button opens it
        Intent intent = new Intent(home, CollectionsActivity.class);
        intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_CODE.name(), "STP");
        intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_NAME.name(), "Staff Picks");
        CollectionsActivity collections = Robolectric.buildActivity(CollectionsActivity.class, intent).setup().get();

        final ListView list = ((ListFragment) collections.getSupportFragmentManager().findFragmentById(R.id.fragement_cs_list_collections)).getListView();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Staff Picks", ((TextView) collections.findViewById(R.id.activity_collections_overlay_heading)).getText().toString());
        assertEquals(Arrays.asList("Iron Orchard", "Deep Orbit"), rowTitles(list));
    }

    /** The titles that the list's rows show. */
    static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.collections_list_item_txt_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }
}
