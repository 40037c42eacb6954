/*
 * Shows the user's playlist: one recently watched item on top and the queued items below, each
 * drawn as a PlayListControl. On resume the lists are drawn at once from data cached in AppConfig.
 * A user request then runs, and when it succeeds its response is saved to AppConfig and the lists
 * are redrawn. Tapping a control opens MovieInfoActivity for that content. A Play tap also asks it
 * to autoplay and tags the page name by which list was tapped.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.program.R;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.UserListener;
import com.alroto.android.service.response.UserResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.util.Collections;
import java.util.List;

/**
 * PlaylistActivity contains a recent watch dashboard item
 * and a list of already added playlist items. Each Item is represented
 * as a view. The view_type is added to disinguish the different types
 */
public class PlaylistActivity extends BaseActionBarActivity implements PlayListControl.OnControlClickedListener
{
    private static final String TAG = PlaylistActivity.class.getSimpleName();

    PlayListControl.VIEW_TYPE viewType;
    private View recentView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // activity's whole life and not just while it is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(updatePlaylistReceiver,
                new IntentFilter("updatePlaylistEvent"));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cached data is drawn before the network request, so the screen is filled even if the
        // request fails.
        populateUI();

        // The handler is static and holds the activity weakly, so a response that arrives after
        // the activity is gone does not keep it in memory.
        new UserListener().submitUserRequest(new UserHandler(PlaylistActivity.this), PlaylistActivity.this);
    }

    @Override
    protected void setupComponents() {

    }

    @Override
    protected void afterUpgradeCheck() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, int menuResource)
    {
        super.onCreateOptionsMenu(menu, menuResource);
        // The playlist menu item is hidden because this screen is the playlist.
        menu.findItem(R.id.playlist).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.logout:
                // The superclass handles logout first, then this screen closes; result stays true.
                super.onOptionsItemSelected(item);
                finish();
            break;
            default:
                result =  super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onControlClicked(PlayContent playContent, int tag, PlayListControl.VIEW_TYPE viewType)
    {
        Intent miaIntent = new Intent(this, MovieInfoActivity.class);
        int contentId = playContent.getContentId();

        // An item with a top content ID opens the info screen for that parent. For example,
        // content 812 with top ID 500 opens 500; with a top ID of 0 it opens 812.
        if (playContent.getTopContentId() > 0)
        {
            contentId = playContent.getTopContentId();
        }

        miaIntent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), contentId);

        switch(tag)
        {
            case PlayListControl.PLAY_CLICKED: // Play Button
                // The autoplay target is resolved from the item's own content ID, not the parent
                // ID used for the screen.
                int targetContentID = AppConfig.getInstance().getMostImportantEpisode(playContent.getContentId());
                miaIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
                miaIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);

                String pageName = null;
                // Only the two known view types set a page name; any other type leaves it null.
                if (PlayListControl.VIEW_TYPE.ADDED == viewType)
                {
                    pageName = ReportingEventHelper.ReportingEventPageName.playListPlayBackStartedQueue.getValue();
                }
                else if (PlayListControl.VIEW_TYPE.RECENT == viewType)
                {
                    pageName = ReportingEventHelper.ReportingEventPageName.playListPlayBackStartedHistory.getValue();
                }

                miaIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), targetContentID);

                // The page name extra is added only when one was chosen above.
                if (pageName != null)
                {
                    miaIntent.putExtra(MovieInfoActivity.EXTRAS.PAGENAME.name(), pageName);
                }

                startActivity(miaIntent);
                break;
            // Chevron and header taps open the same info screen with no autoplay extras.
            case PlayListControl.CHEVRON_CLICKED: // Save
                startActivity(miaIntent);
                break;
            case PlayListControl.HEADER_CLICKED: // Remove to Recent Watched
                startActivity(miaIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Matches the registration in onCreate; it runs before super.onDestroy().
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePlaylistReceiver);
        super.onDestroy();
    }

    private void populateUI()
    {

        PlayContent recentlyWatched = AppConfig.getInstance().getOneRecentlyWatchedPlayContent();
        List<PlayContent> qItems = AppConfig.getInstance().getQueueItems();
        // Queue items are sorted with PlayContent.OrderComparator before any views are built, so
        // the rows appear in that order.
        Collections.sort(qItems, new PlayContent.OrderComparator());

        LinearLayout recentlyWatchedContainer = (LinearLayout)findViewById(R.id.recently_watched_container);
        if (recentlyWatchedContainer != null){
            // Old views are removed first because populateUI runs on every resume and again after
            // each user response; without this the rows would be duplicated.
            recentlyWatchedContainer.removeAllViews();
            PlayListControl watchedControl = new PlayListControl(this, PlayListControl.VIEW_TYPE.RECENT);
            watchedControl.setDataProvider(recentlyWatched);
            watchedControl.setState(PlayListControl.STATE_PLAY_LIST);
            watchedControl.setControlClickedListener(this);
            recentlyWatchedContainer.addView(watchedControl);
        }

        // Display the contents in the added view.
        LinearLayout addedContainer = (LinearLayout)findViewById(R.id.added_container);
        if (addedContainer != null) {
            // Each queued item gets its own control, shown with the seek bar hidden, unlike the
            // recently watched control.
            addedContainer.removeAllViews();

            for (PlayContent playContent : qItems)
            {
                PlayListControl control = new PlayListControl(this, PlayListControl.VIEW_TYPE.ADDED);
                control.setDataProvider(playContent);
                control.setState(PlayListControl.STATE_PLAY_LIST_SEEKBAR_HIDDEN);
                control.setControlClickedListener(this);
                addedContainer.addView(control);
            }
        }
    }

    private void setUserResponse(UserResponse response)
    {
        AppConfig.getInstance().savePlayListInfo(response);
        populateUI();
    }

    /**
     * Static, so it holds no implicit reference to the outer activity; the activity reaches
     * handleMessage only through the weak reference.
     */
    private static class UserHandler extends WeakReferenceHandler<PlaylistActivity>
    {
        public UserHandler(PlaylistActivity reference)
        {
            super(reference);
        }

        @Override
        protected void handleMessage(PlaylistActivity reference, Message msg)
        {
            switch(msg.what)
            {
                // On success the response replaces the cached playlist info and the UI is rebuilt
                // from it.
                case ServiceConstants.USER_COMPLETED: // user request completed
                    AppLogger.log(TAG, "USER_COMPLETED", Log.INFO);
                    UserResponse response = (UserResponse) msg.obj;
                    reference.setUserResponse(response);
                    break;
                // A failure is only logged; the lists drawn from cache in onResume stay on screen.
                case ServiceConstants.USER_ERROR: // user request failed
                    AppLogger.e(TAG, "USER_ERROR", msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

}
