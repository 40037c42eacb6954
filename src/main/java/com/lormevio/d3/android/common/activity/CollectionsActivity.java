/*
 * Shows one collection's item list, named by the collection extras in the launching intent, and
 * routes playback and login changes around it. onCreate reads the extras, inflates the layout,
 * sets up reporting and the close button, and keeps the list fragment from the layout. onResume
 * and onPause register and clear this activity as the application's login listener, so only a
 * resumed instance refreshes the list. A successful return from the login wizard looks up the
 * chosen content, reports the start and opens MovieInfoActivity in autoplay mode.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.fragment.CollectionListFragment;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.sql.SQLException;

public class CollectionsActivity extends BaseActionBarActivity implements LoginStateListener {

    private static final String TAG = CollectionsActivity.class.getSimpleName();

    /**
     * Names of the intent extras this screen reads; the key is the constant's name, e.g.
     * "COLLECTION_NAME".
     */
    public static enum EXTRAS
    {
        COLLECTION_NAME, COLLECTION_CODE
    }

    @Override
    protected void setupComponents() {
    }

    @Override
    protected void afterUpgradeCheck() {
    }

    private String collectionsCode;
    private String collectionsName;
    private ImageButton btnClose;
    private CollectionListFragment csListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate", Log.DEBUG);
        super.onCreate(savedInstanceState);


        // Read before reporting below, because the page-view event and the heading both use the
        // name; a missing extra leaves null.
        collectionsCode = getIntent().getStringExtra(EXTRAS.COLLECTION_CODE.name());
        collectionsName = getIntent().getStringExtra(EXTRAS.COLLECTION_NAME.name());

        setContentView(R.layout.activity_collections);
        createMiniControllerPlaceHolder();

        // init must run before getInstance, which throws if the singleton was never set up; it
        // also points the shared reporter at this activity.
        CollectionsReporting.init(TAG, this);
        CollectionsReporting.getInstance().reportPageViewed(collectionsName);

        btnClose = (ImageButton) findViewById(R.id.activity_collections_overlay_btn_close);
        TextView collectionsHeading = (TextView) findViewById(R.id.activity_collections_overlay_heading);
        collectionsHeading.setText(collectionsName);

        // May be null if the layout has no fragment with this id, which is why onLogin and
        // onLogout check it.
        csListFragment = (CollectionListFragment)getSupportFragmentManager().findFragmentById(R.id.fragement_cs_list_collections);

        setupListeners();

        addCastMiniController();
        displayMediaRouteButton(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public String getCollectionsName() {
        return collectionsName;
    }

    @Override
    protected void onResume() {
        ((ApplicationHelper) getApplication()).setLoginStateListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ((ApplicationHelper) getApplication()).setLoginStateListener(null);
        super.onPause();
    }

    private void setupListeners() {
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.println(TAG + " in onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login-success result that carries data goes on; a missing PLAY_CONTENT_ID extra
        // gives 0, and a lookup that returns null starts nothing.
        if (resultCode == WizardActivity.RESULT_LOGIN_SUCCESS && data != null) {
            int contentId = data.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0);
            PlayContent playContent = AppConfig.getInstance().getPlayContent(contentId);
            if (playContent != null) {
                try {
                    startPlayback(playContent);
                } catch (SQLException e) {
                    AppLogger.e(TAG, "Failed in retreiving Feature Media", e);
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void startPlayback(PlayContent playContent)
            throws SQLException
    {
        // The start event is cached by the reporter before MovieInfoActivity is launched.
        CollectionsReporting.getInstance().reportStartPlayback(playContent);

        final Intent intent = new Intent(getApplicationContext(), MovieInfoActivity.class);
        // The same content id fills both CONTENT_ID and AUTOPLAY_CONTENT_ID, so the info screen
        // opens on the item itself and autoplays a single item (AUTOPLAY_SIZE 1).
        intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getContentId());
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), playContent.getContentId());
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);
        startActivity(intent);
    }

    @Override
    public void onLogin() {
        if(csListFragment != null) {
            // Login and logout both trigger the same forced refresh of the list.
            csListFragment.tryRefreshDataForSashUpdate(true);
        }
    }

    @Override
    public void onLogout() {
        if(csListFragment != null) {
            csListFragment.tryRefreshDataForSashUpdate(true);
        }
    }
}
