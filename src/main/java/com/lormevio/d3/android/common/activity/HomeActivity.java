/*
 * Runs the home screen: it builds the action-bar tabs, restores search, playlist and filter state
 * after recreation, routes deep links to a tab, and checks login state on each resume. Genre,
 * rating and sort selections are held here and read or written by the movie list through
 * MoviesFragment.ActivityCallback. The tab to show is kept by the application, copied into
 * selectedTabIndex on resume and applied through MsgHandler. The screen on/off receiver and the
 * playlist-update receiver are registered in onCreate and must be unregistered in onDestroy.
 */
package com.lormevio.d3.android.common.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;

import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastMiniController;
import com.lormevio.d3.android.common.fragment.MoviesFragment;
import com.lormevio.d3.android.common.fragment.PlayListFragment;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.AdobePassAutoLoginHelper;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.ScreenWatcher;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.service.StarzContentService;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

public class HomeActivity extends BaseActionBarActivity implements MoviesFragment.ActivityCallback {
    public static final String TAG = HomeActivity.class.getSimpleName();
    private BroadcastReceiver mReceiver;
    /**
     * Filters chosen in the movie list; null means nothing was chosen, and onSaveInstanceState
     * only writes them when set.
     */
    private String[] selectedGenres;
    private String[] selectedRatings;
    /**
     * Starts as TITLE so a fresh activity always has a sort order; it is restored by enum name
     * when the activity is recreated.
     */
    private PlayContent.TitlesSortOrder selectedSortOrder = PlayContent.TitlesSortOrder.TITLE;

    private static final String SHOW_SEARCH = "SHOW_SEARCH", SHOW_PLAYLIST = "SHOW_PLAYLIST", SELECTED_GENRES = "SELECTED_GENRES", SELECTED_RATINGS = "SELECTED_RATINGS",
            SELECTED_SORT = "SELECTED_SORT";

    /**
     * Message code that MsgHandler checks before reselecting the tab held in selectedTabIndex.
     */
    public static final int TAB_BAR_SELECTED = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReportingUtil.leaveBreadcrumb(TAG, Providers.getProvider() + ": HomeActivity.onCreate()");
        // Registered at runtime, so onDestroy must unregister this same mReceiver instance.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenWatcher();
        registerReceiver(mReceiver, filter);

        displayMediaRouteButton(null);

        ActionBar actionBar = getSupportActionBar();

        // Tablets use a custom action bar view
        if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
            actionBar.setCustomView(R.layout.custom_ab);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);

        // When recreated, search is reopened if it was showing. On tablets the tabs are rebuilt
        // with the playlist tab appended last. On phones this branch adds no tabs.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(SHOW_SEARCH)) {
                startSearchFragment();
            }
            if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
                if (savedInstanceState.getBoolean(SHOW_PLAYLIST)) {
                    // Clearing the flag sends the next onResume down the normal path, so
                    // updatePlayListTab does not append a second playlist tab.
                    AppConfig.getInstance().setFromPlayList(false);
                    instantiateTabs(actionBar);
                    actionBar.addTab(getSupportActionBar().newTab().setText(getString(R.string.playlist)).setTabListener(this));
                    // With three default tabs plus the playlist, getTabCount() is 4 and index 3,
                    // the playlist, is selected.
                    actionBar.setSelectedNavigationItem(actionBar.getTabCount() - 1);
                } else {
                    instantiateTabs(actionBar);
                    actionBar.addTab(getSupportActionBar().newTab().setText(getString(R.string.playlist)).setTabListener(this));
                    actionBar.setSelectedNavigationItem(selectedTabIndex);
                }
            }
            selectedGenres = savedInstanceState.getStringArray(SELECTED_GENRES);
            selectedRatings = savedInstanceState.getStringArray(SELECTED_RATINGS);
            // Reverses name() from onSaveInstanceState, turning the stored string back into its
            // enum constant.
            selectedSortOrder = PlayContent.TitlesSortOrder.valueOf(savedInstanceState.getString(SELECTED_SORT));
        } else {
            // First launch builds the default tabs and selects the first.
            instantiateTabs(actionBar);
            actionBar.setSelectedNavigationItem(0);
        }

        final Intent intent = getIntent();
        final Uri data = intent.getData();
        if (data != null) {
            processDeepLink(data);
        }

        // Listens on the in-process broadcast bus for updatePlaylistEvent; onDestroy unregisters
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(updatePlaylistReceiver,
                new IntentFilter("updatePlaylistEvent"));

        // The content service is started with the API host passed in the EXTRA_HOST extra.
        if (playlistNeedsMigration()) {
            Intent service = new Intent(getApplicationContext(), StarzContentService.class);
            String host ="https://playauth-qa.example/api/Play/v3/";
            service.putExtra("EXTRA_HOST", host);
            getApplicationContext().startService(service);
        }
    }

    private void instantiateTabs(ActionBar actionBar) {
        Providers.setActionBarTabs(this, actionBar);
    }

    // Handle calling the Deeplink Intent from outside our app
    private void processDeepLink(Uri data) {
        String deepLink = data.getHost();
        setSelectedTabFromDeepLink(deepLink);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setAffiliateImage();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the mini controller on the first call and returns that same instance afterwards;
     * mCastMiniController is inherited state.
     */
    protected CastMiniController createCastMiniController(View miniControllerPlaceHolder) {
        if (mCastMiniController == null) {
            mCastMiniController = new CastMiniController(this, miniControllerPlaceHolder);
        }
        return mCastMiniController;
    }

    @Override
    public HomeActivity getHomeActivity() {
        return this;
    }

    @Override
    public void addCastMiniController(View miniControllerPlaceHolder) {
        // The flag stops the controls being registered with the second-screen controller more than
        // once. It is set only after a non-null controller was added, and nothing happens while
        // casting is disabled.
        if (!mAddedToSecondScreenController && Toolkit.getInstance().isCastEnabled()) {
            CastMiniController castMiniController = createCastMiniController(miniControllerPlaceHolder);
            if (castMiniController != null) {
                SecondScreenController.getInstance().addPersistentControls(castMiniController);
                mAddedToSecondScreenController = true;
            }
        }
    }

    @Override
    protected void afterUpgradeCheck() {
        // Components are set up only when no catalog update is pending.
        if (!(((ApplicationHelper) getApplication()).isCatalogUpdateNeeded())) {
            AppLogger.i(TAG, "PromotedActivity Catalog update NOT needed");
            setupComponents();
        }
    }

    @Override
    protected void setupComponents() {
    }

    ;

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePlaylistReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On any tab after the first, back returns to tab 0, and on tab 0 it closes the activity.
        // With a negative index it goes to tab 0 only if the original tab index was 0; otherwise
        // it does nothing.
        int index = ((ApplicationHelper) getApplication()).getSelectedTabIndex();
        int oldindex = AppConfig.getInstance().getOriginalTabIndex();
        if (index >= 1)
            getSupportActionBar().setSelectedNavigationItem(0);
        else if (index == 0)
            finish();
        else if (oldindex == 0)
            getSupportActionBar().setSelectedNavigationItem(0);
    }

    /**
     * Appends the playlist tab, selects it at the given index, and clears the playlist flag so the
     * next resume does not append it again.
     */
    private void updatePlayListTab(int index) {
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText(getString(R.string.playlist)).setTabListener(this));
        getSupportActionBar().setSelectedNavigationItem(index);
        AppConfig.getInstance().setFromPlayList(false);
    }

    ;

    @Override
    protected void onResume() {
        // On a normal resume a deep link takes priority. Otherwise the application's tab index is
        // copied into selectedTabIndex and, when tabs exist, handed to MsgHandler as a
        // TAB_BAR_SELECTED message.
        if (!AppConfig.getInstance().isFromPlayList()) {
            final Intent intent = getIntent();
            final Uri data = intent.getData();
            if (data != null) {
                processDeepLink(data);
            } else {
                if (selectedTabIndex != ((ApplicationHelper) getApplication()).getSelectedTabIndex()) ;
                selectedTabIndex = ((ApplicationHelper) getApplication()).getSelectedTabIndex();
                if (getSupportActionBar().getTabCount() > 0) {
                    Message msg = new Message();
                    msg.what = TAB_BAR_SELECTED;
                    new MsgHandler(HomeActivity.this).sendMessage(msg);
                }
            }

        } else {
            // When returning from the playlist, the tab is appended only when the current count
            // equals the application's default count, meaning it is not yet present. With 3
            // default tabs it lands at index 3, with 2 at index 2; any other count adds nothing.
            int tabcount = getSupportActionBar().getTabCount();
            int appTabCount = ((ApplicationHelper) getApplication()).getDefaultTabCount();
            if (tabcount == 3 && appTabCount == 3) {
                updatePlayListTab(3);
            } else if (tabcount == 2 && appTabCount == 2) {
                updatePlayListTab(2);
            }

        }

        // Rebuilds the options menu, which runs onPrepareOptionsMenu and so refreshes the
        // affiliate image.
        invalidateOptionsMenu();

        // Adobe Pass AutoLogin, do check onResume
        final ApplicationHelper applicationHelper = (ApplicationHelper) getApplication();
        final AdobePassAutoLoginHelper loginHelper = new AdobePassAutoLoginHelper(this);

        // Matches the app's login state to the auto-login check. A logged-in user whose check
        // fails and whose cached security uses this login kind is logged out and the activity
        // restarted. A logged-out user whose check succeeds gets the full authentication check
        // with this activity as listener. UI work is wrapped in runOnUiThread so it runs on the
        // main thread whichever thread delivers the callback.
        AdobePassAutoLoginHelper.AuthenticationCallback authenticationCallback = new AdobePassAutoLoginHelper.AuthenticationCallback() {
            @Override
            public void authenticationStatusUpdate(boolean status, String error) {

                if (applicationHelper.isLogin()) {
                    if (!status && applicationHelper.getCachedUserSecurity().isAdobePass()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applicationHelper.logoutUser(HomeActivity.this);
                                restartActivity();
                            }
                        });
                    }
                } else {
                    if (status) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginHelper.setListener(HomeActivity.this);
                                loginHelper.checkAuthentication();
                            }
                        });
                    }
                }
            }
        };

        loginHelper.isAuthenticated(authenticationCallback);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isSearchShowing()) {
            // Saved so the search view is reopened when the activity is recreated
            outState.putBoolean(SHOW_SEARCH, true);
        }

        // Only true flags and non-null filters are written, and absent keys read back as false or
        // null in onCreate.
        if (isPlayListShowing()) {
            outState.putBoolean(SHOW_PLAYLIST, true);
        }

        if (selectedGenres != null) {
            outState.putStringArray(SELECTED_GENRES, selectedGenres);
        }

        if (selectedRatings != null) {
            outState.putStringArray(SELECTED_RATINGS, selectedRatings);
        }


        if (selectedSortOrder != null) {
            outState.putString(SELECTED_SORT, selectedSortOrder.name());
        }

        super.onSaveInstanceState(outState);
    }

    private boolean isSearchShowing() {
        // A fragment counts as showing only while it is found by tag, attached and not being
        // removed.
        Fragment searchFrag = getSupportFragmentManager().findFragmentByTag("SearchFragment");
        return searchFrag != null && !searchFrag.isDetached() && !searchFrag.isRemoving();
    }

    private boolean isPlayListShowing() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment playListFrag = fm.findFragmentByTag(PlayListFragment.TAG);
        return playListFrag != null && !playListFrag.isDetached() && !playListFrag.isRemoving();
    }

    public void startPlayback(int contentItemId) {
        PlayContent playContent = AppConfig.getInstance().getPlayContent(contentItemId);
        // Episodes, bonus items and previews are opened under their top-level content,
        // with the selected item played automatically
        Intent intent = new Intent(getApplicationContext(), MovieInfoActivity.class);
        // If no content is found for the id, no activity is started.
        if (playContent != null) {
            if (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE || playContent.getContentTypeEnum() == PlayContent.ContentType.BONUS || playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) {
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getTopContentId());
            } else {
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getContentId());
            }
            // The item itself is always the autoplay id, with the flag set and a size of 1. For a
            // movie this equals CONTENT_ID; for an episode, CONTENT_ID is its top-level content
            // instead.
            intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), playContent.getContentId());
            intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
            intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);

            startActivity(intent);
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean checkforUpgrade(BaseActionBarActivity parentActivity) {
        return super.checkforUpgrade(parentActivity);
    }

    @Override
    public void showMessage(String title, String msg, String primaryButt, View.OnClickListener primaryLst) {
        super.showMessage(title, msg, primaryButt, primaryLst);
    }

    /**
     * Movie-list callback accessors: arrays are stored and returned as given, so the fragment and
     * this activity hold the same array objects.
     */
    @Override
    public String[] getSelectedGenres() {
        return selectedGenres;
    }

    @Override
    public String[] getSelectedRatings() {
        return selectedRatings;
    }

    @Override
    public void setSelectedGenres(String[] selectedGenres) {
        this.selectedGenres = selectedGenres;
    }

    @Override
    public void setSelectedRatings(String[] selectedRatings) {
        this.selectedRatings = selectedRatings;
    }

    @Override
    public void setSortOrder(PlayContent.TitlesSortOrder sortOrder) {
        this.selectedSortOrder = sortOrder;
    }

    @Override
    public PlayContent.TitlesSortOrder getSortOrder() {
        return selectedSortOrder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.println(TAG + " in onActivityResult ");
        // Only a successful login result continues. The content id from the wizard is played, and
        // it defaults to 0 when the extra is missing.
        if (resultCode == WizardActivity.RESULT_LOGIN_SUCCESS) {
            if (data != null) {
                int contentId = data.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0);
                startPlayback(contentId);
            }
        }
    }


    /**
     * Handles TAB_BAR_SELECTED by selecting the activity's selectedTabIndex as it stands when the
     * message is handled, not when it was sent.
     */
    private static class MsgHandler extends WeakReferenceHandler<HomeActivity> {

        public MsgHandler(HomeActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(HomeActivity reference, Message msg) {
            if (msg.what == TAB_BAR_SELECTED) {
                reference.getSupportActionBar().setSelectedNavigationItem(reference.selectedTabIndex);
            }
        }
    }

}
