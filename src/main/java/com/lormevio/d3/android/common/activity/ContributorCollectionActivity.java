/*
 * Shows a contributor collection screen for the name given in the CAST_NAME intent extra, and
 * starts autoplay of a chosen title after a successful login. onCreate only inflates the layout
 * and sets up the cast controls. onStart reads the name, rebinds the reporting singleton, sends a
 * page view, fills the heading and wires the close button, so these steps repeat each time the
 * screen becomes visible again. Playback opens MovieInfoActivity on the parent item when the
 * content has one.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormevio.d3.android.program.R;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.sql.SQLException;

public class ContributorCollectionActivity extends BaseActionBarActivity {
    public static enum EXTRAS
    {
        CAST_ID, CAST_NAME
    }
    private static final String TAG = ContributorCollectionActivity.class.getSimpleName();
    /**
     * Assigned in onStart rather than onCreate, so it is null until the first onStart.
     */
    private ImageButton btnClose;

    @Override
    protected void setupComponents() {

    }

    @Override
    protected void afterUpgradeCheck() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contributor_collection);
        createMiniControllerPlaceHolder();
        addCastMiniController();
        displayMediaRouteButton(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Read on each start; a missing extra gives a null heading and a null name in the
        // page-view event.
        String castName = getIntent().getStringExtra(EXTRAS.CAST_NAME.name());

        // Running init here points the shared reporter back at this activity, since another screen
        // may have rebound it in the meantime.
        ContributorReporting.init(TAG, this);
        ContributorReporting.getInstance().reportPageViewed(castName);

        btnClose = (ImageButton) findViewById(R.id.activity_contributor_collection_overlay_btn_close);
        TextView contributorHeading = (TextView) findViewById(R.id.activity_contributor_collection_overlay_heading);
        contributorHeading.setText(castName);

        setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.println(TAG + " in onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // Same flow as the collection screen: only a login-success result with data goes on, 0 is
        // used when the id extra is missing, and unknown content starts nothing.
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

    private void startPlayback(PlayContent playContent)
            throws SQLException
    {
        // Opens the top-level item when one exists. For example, content id 42 with top content id
        // 7 gives CONTENT_ID 7, while AUTOPLAY_CONTENT_ID stays 42; a top id of 0 means the item's
        // own id is used.
        int playContentId = (playContent.getTopContentId() != 0) ? playContent.getTopContentId() : playContent.getContentId();
        ContributorReporting.getInstance().reportPlaybackStarted(playContent);
        final Intent intent = new Intent(ContributorCollectionActivity.this, MovieInfoActivity.class);
        intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContentId);
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), playContent.getContentId());
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);
        startActivity(intent);
    }

}
