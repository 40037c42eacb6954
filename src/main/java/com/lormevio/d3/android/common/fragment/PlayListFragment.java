/*
 * Shows two lists of play content as rows of PlayListControl inside the fragment's layout:
 * recently watched titles and queued titles. Clicking a row opens a details screen. The rows are
 * always rebuilt from AppConfig. populateUI runs on start and on each resume. It runs again after
 * the user request sent in onStart returns and setUserResponse saves its response. MsgHandler
 * carries that result back to the fragment, and onControlClicked builds the MovieInfoActivity
 * intent for the clicked row.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lormevio.d3.android.common.activity.MovieInfoActivity;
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

public class PlayListFragment extends Fragment implements PlayListControl.OnControlClickedListener {

    public static final String TAG = PlayListFragment.class.getSimpleName();

    public PlayListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation on configuration changes instead
        // of creating a new one.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws from the cached AppConfig data first; the request below refreshes that data and
        // redraws when it completes.
        populateUI();
        new UserListener().submitUserRequest(new MsgHandler(this), getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void populateUI() {

        List<PlayContent> qItems = AppConfig.getInstance().getQueueItems();
        if (qItems != null) {
            // Queue rows are ordered by PlayContent.OrderComparator, which sorts the returned list
            // in place; history rows keep the order AppConfig returns.
            Collections.sort(qItems, new  PlayContent.OrderComparator());
        }
        List<PlayContent> history = AppConfig.getInstance().getAllRecentlyWatchedPlayContent();

        // Before the view is inflated, or after it is torn down, getView() is null and nothing is
        // drawn.
        if (getView() != null) {
            LinearLayout recentlyWatchedContainer = (LinearLayout) getView().findViewById(R.id.recently_watched_container);
            if (recentlyWatchedContainer != null) {
                // Clearing first lets populateUI be called repeatedly without duplicating rows; a
                // null list leaves the section empty.
                recentlyWatchedContainer.removeAllViews();
                if (history != null) {
                    for (PlayContent playContent : history) {
                        PlayListControl c = new PlayListControl(getActivity(), PlayListControl.VIEW_TYPE.RECENT);
                        c.setDataProvider(playContent);
                        c.setState(PlayListControl.STATE_PLAY_LIST);
                        c.setControlClickedListener(this);
                        recentlyWatchedContainer.addView(c);
                    }
                }
            }

            LinearLayout addedContainer = (LinearLayout) getView().findViewById(R.id.added_container);
            if (addedContainer != null) {
                addedContainer.removeAllViews();
                if (qItems != null) {
                    for (PlayContent playContent : qItems) {
                        PlayListControl c = new PlayListControl(getActivity(), PlayListControl.VIEW_TYPE.ADDED);
                        c.setDataProvider(playContent);
                        // Queue rows use the state with the seek bar hidden, unlike the history
                        // rows above.
                        c.setState(PlayListControl.STATE_PLAY_LIST_SEEKBAR_HIDDEN);
                        c.setControlClickedListener(this);
                        addedContainer.addView(c);
                    }
                }
            }
        }
    }

    /**
     * Static, and holds the fragment only through a weak reference, so a pending user request does
     * not keep a destroyed fragment alive.
     */
    private static class MsgHandler extends WeakReferenceHandler<PlayListFragment> {
        /**
         * Default Constructor.
         */
        public MsgHandler(PlayListFragment reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(PlayListFragment reference, Message msg) {

            switch (msg.what) {
                case ServiceConstants.USER_COMPLETED:
                    AppLogger.log(TAG, "USER_COMPLETED", Log.INFO);
                    // For this code, msg.obj carries the UserResponse; any other what code falls
                    // through the switch and is ignored.
                    UserResponse response = (UserResponse) msg.obj;
                    reference.setUserResponse(response);
                    break;

                case ServiceConstants.USER_ERROR:
                    // Errors are only logged, and the rows already drawn stay as they are.
                    AppLogger.e(TAG, "USER_ERROR", msg.obj);
                    break;
            }
        }
    }

    private void setUserResponse(UserResponse response) {
        // The response is persisted first because populateUI reads everything back from AppConfig,
        // not from the response itself.
        AppConfig.getInstance().savePlayListInfo(response);
        populateUI();
    }

    @Override
    public void onResume() {
        // Sets the AppConfig from-play-list flag on every resume, before the rows are redrawn.
        AppConfig.getInstance().setFromPlayList(true);
        populateUI();//refresh UI changes
        super.onResume();
    }

    @Override
    public void onControlClicked(PlayContent playContent, int tag, PlayListControl.VIEW_TYPE viewType) {

        Intent miaIntent = new Intent(getActivity(), MovieInfoActivity.class);
        int contentId = playContent.getContentId();
        // A row that belongs to a parent title opens that parent. For example, content id 7 with
        // top content id 42 opens 42, while a top id of 0 or less keeps 7.
        if (playContent.getTopContentId() > 0) {
            contentId = playContent.getTopContentId();
        }
        miaIntent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), contentId);

        switch (tag) {
            case PlayListControl.PLAY_CLICKED:
                // The autoplay episode is looked up from the row's own content id, not the parent
                // id used for CONTENT_ID.
                miaIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), AppConfig.getInstance().getMostImportantEpisode(playContent.getContentId()));
                miaIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
                miaIntent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);
                String pageName = null;
                // The page name tells reporting whether playback started from the queue or from
                // the history section; any other view type adds no PAGENAME extra.
                if (PlayListControl.VIEW_TYPE.ADDED == viewType) {

                    pageName = ReportingEventHelper.ReportingEventPageName.playListPlayBackStartedQueue.getValue();
                } else if (PlayListControl.VIEW_TYPE.RECENT == viewType) {
                    pageName = ReportingEventHelper.ReportingEventPageName.playListPlayBackStartedHistory.getValue();
                }
                if (pageName != null)
                    miaIntent.putExtra(MovieInfoActivity.EXTRAS.PAGENAME.name(), pageName);
                startActivity(miaIntent);
                break;
            // Chevron and header clicks open the details screen without autoplay extras; unknown
            // tags do nothing.
            case PlayListControl.CHEVRON_CLICKED:
                startActivity(miaIntent);
                break;
            case PlayListControl.HEADER_CLICKED:
                startActivity(miaIntent);
                break;
            default:
                break;
        }
    }
}
