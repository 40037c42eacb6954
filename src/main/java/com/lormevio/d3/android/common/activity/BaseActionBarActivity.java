/*
 * Base activity for the app's screens. It configures the action bar, tabs and options menu by
 * login state and device type, and shows the loading, busy, error and upgrade dialogs. It also
 * wires the second-screen (Cast) listener and mini controller, and moves queued items into the
 * server playlist. onCreate must run first, because it builds the message box and action bar that
 * every showMessage overload and menu method use. onResume registers the tab receiver and
 * second-screen listeners, and onPause unregisters the receiver; onStart and onStop start and stop
 * the request manager. The two dialog builders and the upgrade flag are static, so all instances
 * share them, and subclasses supply setupComponents and afterUpgradeCheck.
 */
package com.lormevio.d3.android.common.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lormevio.d3.android.common.cast.GoogleCastManager;
import com.lormevio.d3.android.common.cast.SecondScreen;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.cast.listener.SSListenerImpl;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.CastMiniController;
import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.controller.StarzPlayService;
import com.lormevio.d3.android.common.dialog.CustomFullscreenDialog;
import com.lormevio.d3.android.common.fragment.PlayListFragment;
import com.lormevio.d3.android.common.fragment.SearchFragment;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.AdobePassAutoLoginHelper;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.catalog.core.manager.RequestorUIHandler;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.lormevio.d3.coresdk.android.util.ScreenUtils;
import com.google.android.gms.common.ConnectionResult;
import com.octo.android.robospice.SpiceManager;
import com.evlalio.android.Timer;
import com.evlalio.android.event.ActionListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.PlaylistListener;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import roboguice.util.temp.Ln;

// Base Activity class that sets up components such as the form factor for the activity
public abstract class BaseActionBarActivity extends ActionBarActivity implements RequestorUIHandler, ActionListener,
        AdobePassAutoLoginHelper.AutoLoginListener, ActionBar.TabListener
{
    /**
     * Built from the runtime subclass name, so log lines and breadcrumbs identify the concrete
     * screen rather than this base class.
     */
    public final String TAG = getClass().getSimpleName() + " -BASE";
    /**
     * Preference file that holds, under the key "date", the time in milliseconds when the
     * suggested-upgrade dialog was last answered.
     */
    public static final String PREFS_NAME = "upgrade_check_interval";
    /**
     * Preference file whose PLAYLIST_MIGRATED boolean records that every queued item was added to
     * the server playlist.
     */
    public static final String MIGRATION_PREFS_NAME = "migration_prefs";

    /**
     * Set true in onCreate and cleared in onRestart, so a subclass can tell a fresh creation from
     * a return to an existing instance.
     */
    public boolean isCreated;
    /**
     * Seeded from the application helper in onCreate, then overwritten by tabReceiver whenever any
     * tab selection is broadcast while this activity is resumed.
     */
    public int selectedTabIndex;

    public static final String PLAYLIST_MIGRATED = "playlist_migrated";

    /**
     * Filled by the image target's load callback; while it is null, setAffiliateImage starts a
     * load instead of updating the view.
     */
    private Bitmap affilateLogoBitmap;
    /**
     * Static, so at most one loading dialog builder exists across all instances; showLoadingDialog
     * replaces it, and dismissCatalogLoadingDialog clears it only for a finishing activity.
     */
    private static CustomFullscreenDialog.Builder customBuilder;
    /**
     * Static holder for whichever upgrade dialog was built last, forced or suggested, so
     * dismissUpgradeCheckDialog can close it from any instance.
     */
    private static CustomFullscreenDialog.Builder customBuilder_upgrade;

    /**
     * displayBusy shows this dialog with its progress bar hidden, and spinnerDisplayTimer reveals
     * the bar through onAction only if the dialog is still up after the delay.
     */
    private ProgressDialog progressDialog;
    private Timer spinnerDisplayTimer;
    private ActionBar actionBar;

    private MixpanelHelper reportMixpanel;

    // UpgradeCheck: check for Update Interval 
    private static int UPDATE_INTERVAL_DAYS_UPGRADE_CHECK = 10;
    /**
     * Both set by checkforUpgrade and read later by the suggested-dialog callback, so the callback
     * writes to the same preference file that was read.
     */
    protected SharedPreferences mPrefs;
    private long previouslyStoredDate;
    /**
     * Static, shared by all instances; set true just before either upgrade dialog is shown and
     * cleared by the dialog's buttons.
     */
    protected static boolean isShowingUpgradeDialog = false;
    private int currentSize;

    /**
     * Cached by removeAdvertisement after the first lookup, so later removals reuse the same
     * fragment reference.
     */
    private Fragment advertisement;

    /**
     * True between onResume and onPause; isForeground reports it.
     */
    private boolean activityForeground = false;

    /**
     * Bound to the app's request service class; started in onStart, stopped in onStop, and handed
     * out through getSpiceManager.
     */
    protected SpiceManager spiceManager = new SpiceManager(StarzPlayService.class);

    protected abstract void setupComponents();

    /**
     * Called when the upgrade check ends without showing a dialog, or when the suggested dialog is
     * answered. The forced-upgrade path never calls it.
     */
    protected abstract void afterUpgradeCheck();

    // Delay before the loading spinner becomes visible
    private final int DELAY_TIME_FOR_SPINNER = 2000;

    private boolean isSavedInstanceStateExist = false;

    /**
     * Each time this receiver fires, it checks the feature flag, the login state and the stored
     * flag before resubmitting queued items, so repeated broadcasts after a completed migration do
     * nothing.
     */
    protected  BroadcastReceiver updatePlaylistReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(playlistNeedsMigration())
            {
                doMigrate();
            }
        }
    };

    /**
     * Listens for the local "tabEvent" broadcast that onTabSelected sends; an intent without the
     * extra resets the index to 0.
     */
    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when the intent carries no "tabIndex" extra.
            selectedTabIndex = intent.getIntExtra("tabIndex", 0);
        }
    };

    /**
     * Kept in a field so it stays strongly referenced while the logo downloads, because Picasso
     * holds targets only weakly. Failure and prepare callbacks do nothing, so a failed load leaves
     * the view unchanged.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            affilateLogoBitmap = bitmap;
            // Re-entering setAffiliateImage with the bitmap now cached takes its display branch
            // instead of starting another load.
            setAffiliateImage();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    /**
     * Returns true only when the flag resource parses as "true" (case-insensitive; null or any
     * other text gives false), the login check passes, and the stored migrated flag is still
     * false.
     */
    protected boolean playlistNeedsMigration()
    {
        boolean result = false;

        //Feature flag for playlist migration
        boolean doMigrate = Boolean.parseBoolean(ResourceManager.getResourceString(this, getString(R.string.migrate_playlist)));
        ApplicationHelper applicationHelper = (ApplicationHelper) getApplication();

        // The literal string comparison always holds, so the flag and the login check alone decide
        // whether the stored state is read.
        if(doMigrate && applicationHelper.isLoginCheck() && "release".equalsIgnoreCase("release"))
        {
            SharedPreferences prefs = this.getSharedPreferences(BaseActionBarActivity.MIGRATION_PREFS_NAME, Context.MODE_PRIVATE);
            // Defaults to false, so an install that never finished migrating counts as needing it.
            boolean isMigrationCompleted = prefs.getBoolean(BaseActionBarActivity.PLAYLIST_MIGRATED, false);

            if(!isMigrationCompleted)
            {
                result = true;
            }

            if (result)
            {
                ReportingUtil.leaveBreadcrumb(TAG, "playlistNeedsMigration = " + result);
            }
        }

        return result;
    }

    /**
     * Sends one add-to-playlist request per queued item, and every request reports to the same
     * handler. A null or empty queue sends nothing and leaves the migrated flag unset, so the next
     * check returns true again.
     */
    private void doMigrate()
    {
        AppConfig appConfig = AppConfig.getInstance();
        List<PlayContent> qItems = appConfig.getQueueItems();
        int size = qItems != null ? qItems.size() : 0;

        if(size > 0)
        {
            // The handler is given the item count so it can tell when the last success arrives;
            // for example, 3 items means the third completion writes the flag.
            PlaylistHandler uiHandler = new PlaylistHandler(this, size);

            for (PlayContent item : qItems)
            {
                // A new listener is created for each item, but all of them post to the one shared
                // handler.
                PlaylistListener listener = new PlaylistListener();
                listener.submitPlaylistRequest(uiHandler, this, RequestBase.ADD_TO_PLAYLIST, item.getContentId());
            }
        }
    }

    /**
     * Receives the request results through a weak reference to the activity. It counts successes,
     * and only when the count reaches the total does it persist the migrated flag.
     */
    private static class PlaylistHandler extends WeakReferenceHandler<BaseActionBarActivity>
    {
        /**
         * Only completions increase this count, and errors are just logged. If any item fails, the
         * count never reaches totalItems, the flag is never written, and the next migration check
         * resubmits the whole queue.
         */
        private int count = 0;
        private int totalItems;

        public PlaylistHandler(BaseActionBarActivity reference, int totalItems)
        {
            super(reference);
            this.totalItems = totalItems;
        }

        @Override
        protected void handleMessage(BaseActionBarActivity reference, Message msg)
        {
            switch (msg.what)
            {
                case ServiceConstants.ADD_TO_PLAYLIST_ERROR:
                    AppLogger.e(reference.TAG, "Failed to add contentId to playlist", msg.obj);
                    break;
                case ServiceConstants.ADD_TO_PLAYLIST_COMPLETE:
                    count++;
                    AppLogger.log(reference.TAG, "Successfully added " + count + " items to playlist", Log.INFO);
                    // With totalItems 3, the flag is written on the third success message; commit
                    // writes it synchronously before the handler returns.
                    if (count == totalItems)
                    {
                        SharedPreferences prefs = reference.getSharedPreferences(BaseActionBarActivity.MIGRATION_PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(PLAYLIST_MIGRATED, true);
                        editor.commit();
                    }
                    break;
            }
        }
    }

    /**
     * Compares each tab title with the deep-link host, ignoring case. Every match calls
     * setSelectedNavigationItem, so with duplicate titles the last match stays selected. The
     * action bar must already exist.
     */
    public void setSelectedTabFromDeepLink(String host)
    {
        ActionBar bar = getSupportActionBar();

        // Loop through all tabs
        int tabcount = bar.getTabCount();

        for (int i = 0; i < tabcount; i++)
        {
            ActionBar.Tab tab = bar.getTabAt(i);
            if (tab.getText().toString().equalsIgnoreCase(host))
            {
                bar.setSelectedNavigationItem(i);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Broadcasts the new position locally, so resumed instances update selectedTabIndex, and
     * stores it in the application helper. If the tab title equals the playlist string, it then
     * replaces the content with the playlist fragment.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {
        String tabTitle = getString(R.string.playlist);

        int position = tab.getPosition();

        // The action string matches the filter tabReceiver is registered with in onResume.
        Intent intent = new Intent("tabEvent");
        intent.putExtra("tabIndex", position);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        ApplicationHelper applicationHelper = (ApplicationHelper) this.getApplication();
        applicationHelper.setSelectedTabIndex(position);

        if (tab.getText().toString().equalsIgnoreCase(tabTitle))
        {
            startPlayListFragment();
        }
    }

    /**
     * Replaces the whole content root without adding to the back stack, unlike
     * startSearchFragment, so Back does not return to the previous content.
     */
    protected void startPlayListFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        PlayListFragment fragment = new PlayListFragment();
        ft.replace(android.R.id.content, fragment, PlayListFragment.TAG);
        ft.commit();
    }

    /**
     * The stored value is the tab being left; switching from tab 0 to tab 2 stores 0.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {
        // Set original tab index so it can be restored
        AppConfig.getInstance().setOriginalTabIndex(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {

    }

    /**
     * Delegates to the two-argument version with the default action bar menu; subclasses can call
     * that version with their own menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return onCreateOptionsMenu(menu, R.menu.action_bar_menu);
    }

    /**
     * Refreshed from the singleton in onResume and onPause; it can be null, which skips adding the
     * media route button to the menu.
     */
    protected SecondScreenController secondScreenController;
    /**
     * True between a successful addCastMiniController and tryRemoveCastMiniController; the
     * listener callbacks and teardown touch the mini controller only while it is set.
     */
    protected boolean mAddedToSecondScreenController;
    protected CastMiniController mCastMiniController;
    protected MenuItem mediaRouteMenuItem;
    /**
     * Written by displayMediaRouteButton just before it invalidates the options menu.
     */
    protected boolean isCastAvailable;

    /**
     * A single listener object is registered for application, connection and error callbacks. It
     * turns failures into numeric status codes for showCastError and uses two timestamps to decide
     * whether a connection recovery follows a user's tap.
     */
    private SSListenerImpl mSSListener = new SSListenerImpl()
    {
        @Override
        public void onFailed(int resourceId, int statusCode)
        {
            AppLogger.log(TAG + " -BASE", "onFailed " + statusCode + " resourceId:" + resourceId + ":" + getResources().getString(resourceId), Log.INFO);
            // Resetting the transient timestamp first means only a failure that maps to 107 leaves
            // a fresh time, which showCastError sets.
            tmErrorTransientConnection = -1;
            boolean isPlaybackError = false;

            // Maps the failure's string resource to a status code; for example, failed_seek
            // becomes 111 with the playback title. A resource that matches no branch keeps the
            // incoming status code and the communication title.
            if ( resourceId == R.string.failed_to_play ) {
                statusCode = 100;
                isPlaybackError = true;
            } else if ( resourceId == R.string.failed_to_stop ) {
                statusCode = 101;
                isPlaybackError = true;
            } else if ( resourceId == R.string.failed_to_pause ) {
                statusCode = 102;
                isPlaybackError = true;
            } else // communication specific errors
                if (resourceId == R.string.failed_to_connect || resourceId == R.string.failed_to_connect) {
                    statusCode = 103;
                } else if (resourceId == R.string.failed_no_connection_short || resourceId == R.string.failed_no_connection_short) {
                    statusCode = 106;
                } else if (resourceId == R.string.failed_no_connection_trans || resourceId == R.string.failed_no_connection_trans) {
                    statusCode = 107;
                } else if (resourceId == R.string.failed_perform_action || resourceId == R.string.failed_perform_action) {
                    statusCode = 108;
                }  else if (resourceId == R.string.failed_status_request || resourceId == R.string.failed_status_request) {
                    statusCode = 109;
                } else if (resourceId == R.string.failed_seek || resourceId == R.string.failed_seek) {
                    statusCode = 111;
                    isPlaybackError = true;
                } else if (resourceId == R.string.failed_receiver_player_error || resourceId == R.string.failed_receiver_player_error) {
                    statusCode = 112;
                } else if (resourceId == R.string.failed_authorization_timeout || resourceId == R.string.failed_authorization_timeout) {
                    statusCode = 113;
                }

            // display error message
            showCastError(statusCode, isPlaybackError);
        }

        @Override
        public void onConnected(SecondScreen selectedSecondScreen)
        {
            AppLogger.log(TAG, "onConnected ", Log.DEBUG);
            // Both timestamps are cleared on connect and disconnect, so a later recovery is judged
            // only against taps and errors that happen afterwards.
            tmClickedCastMiniController = tmErrorTransientConnection = -1;
        }

        @Override
        public void onDisconnected()
        {
            AppLogger.log(TAG, "onDisconnected ", Log.DEBUG);
            tmClickedCastMiniController = tmErrorTransientConnection = -1;
        }

        @Override
        public void onConnectionFailed(ConnectionResult result)
        {
            AppLogger.log(TAG, "onConnectionFailed ", Log.DEBUG);
            // Starts with the general connection texts and switches to the no-Wi-Fi texts when
            // Wi-Fi is down. The device name is appended, then the error is reported and shown.
            String errorTitle = TextUtils.getString(getApplicationContext(), R.string.cast_connection_error_title);
            String errorMessage = TextUtils.getString(getApplicationContext(), R.string.cast_connection_error_message);

            if ( !D3Utils.isWifiConnected(BaseActionBarActivity.this) ) {
                errorTitle = TextUtils.getString(getApplicationContext(), R.string.cast_connection_error_title_no_wifi);
                errorMessage = TextUtils.getString(getApplicationContext(), R.string.cast_connection_error_message_no_wifi);
            }
            // The device name is appended only when the message text resolved.
            if ( errorMessage != null ) {
                errorMessage += SecondScreenController.getInstance().getDeviceName();
            }
            tmErrorTransientConnection = tmClickedCastMiniController = -1;

            reportCastError(errorMessage);

            showMessage(errorTitle, errorMessage,TextUtils.getString(getApplicationContext(), R.string.btn_ok), null);
        }

        @Override
        public void onConnectionSuspended(int cause)
        {
            AppLogger.log(TAG, "onConnectionSuspended (" + cause + ") ", Log.DEBUG);
            // Acts only while the mini controller is attached, so screens without one ignore the
            // suspension.
            if (mAddedToSecondScreenController && mCastMiniController != null) {
                tmClickedCastMiniController = tmErrorTransientConnection = -1;
                mCastMiniController.setConnectionSuspended();
            }
        }

        @Override
        public void onConnectivityRecovered()
        {
            if (mAddedToSecondScreenController && mCastMiniController != null) {
                // Example: tap at t=1000, transient error at t=3000, recovery at t=8000; 7000 is
                // within 10000 ms and 3000 >= 1000, so it counts as recovered. With no tap
                // recorded (-1), the elapsed time is huge and the result is false.
                boolean isRecovered = (System.currentTimeMillis() - tmClickedCastMiniController) <= 10000 &&
                		(tmErrorTransientConnection >= tmClickedCastMiniController); //ignore connection that happen before  the click
                AppLogger.log(TAG, "onConnectivityRecovered (" + isRecovered + ") " + mCastMiniController.isVisible(), Log.DEBUG);

                // On a counted recovery, any message box still showing is closed, which is meant
                // to remove the transient-error dialog.
                if ( isRecovered && messageBox.isShowing() ) {
                    messageBox.closeDialog();
                }
                mCastMiniController.setConnectionRestored(isRecovered);
            }
        }

        @Override
        public void onApplicationConnectionFailed(int errorCode)
        {
            // Maps the error code to a status code: 15 gives 115, 2004 gives 114, and any other
            // code gives 116. All of them use the communication title.
            AppLogger.log(TAG + " -BASE", "onApplicationConnectionFailed " + errorCode, Log.INFO);
            int statusCode = 0;

            // launch error
            switch (errorCode) {
                case 15:
                    statusCode = 115;
                    break;
                case 2004:
                    statusCode = 114;
                    break;
                default:
                    statusCode = 116;
                    break;
            }
            // display error message
            showCastError(statusCode, false);
        }

        @Override
        public void onApplicationStopFailed(int errorCode)
        {

            // Every stop failure is shown as status 117, whatever the error code.
            AppLogger.log(TAG + " -BASE", "onApplicationStopFailed " + errorCode, Log.INFO);

            // display error message
            showCastError(117, false);
        }

        @Override
        public void onSecondScreenAvailabilityChanged(final boolean available)
        {
            // The menu update is posted to the UI thread, because displayMediaRouteButton
            // invalidates the options menu.
            AppLogger.log("GCAST " + TAG, "Device became available " + available, Log.DEBUG);

            // Update UI and MenuItem
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    displayMediaRouteButton(available);
                }
            });
        }

    };

    /**
     * Calls super first, then builds the message box and configures the action bar. The action bar
     * must exist, because its title is turned off here without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppLogger.log(TAG, getClass().getSimpleName() + ".onCreate()", Log.INFO);

        super.onCreate(savedInstanceState);

        isSavedInstanceStateExist = savedInstanceState != null;
        isCreated = true;
        messageBox = new MessageBox(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        currentSize = ScreenUtils.getCurrentScreenSize(this);
        // Restores the tab index from the application helper, so a recreated activity starts on
        // the last selected tab.
        selectedTabIndex = ((ApplicationHelper) this.getApplication()).getSelectedTabIndex();

        ApplicationHelper.adjustLayoutforDeviceType(this);

        //For some reason, releasing memory has caused our state
        //to be nullified which means all user settings will be lost
        //and we'll be in a weird state.
        //If user was logged in, refresh all states by going back to splash
        //which does account refresh etc.

        ApplicationHelper helper = (ApplicationHelper) this.getApplication();

        // The splash screen is excluded so it does not relaunch itself. This activity is not
        // finished here; only a new splash screen is started.
        if(helper.isLogin() && helper.isAffiliateMvpdsNull() && !(this instanceof SplashScreenActivity))
        {
            AppLogger.log(TAG, "Possible memory release occured : uer was logged in before but state is now lost, restoring Adobe/Log In states", Log.DEBUG);
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Inflates the given menu, then shows logout or login by login state. The menu must contain
     * both of those items, since they are used without null checks. On tablets it also adds or
     * removes the playlist tab; on phones it toggles the playlist menu item.
     */
    public boolean onCreateOptionsMenu(Menu menu, int menuRes)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuRes, menu);

        // If not login, then hide 'logout here.

        ApplicationHelper applicationHelper = (ApplicationHelper) this.getApplication();

        boolean isLoggedIn = applicationHelper.isLogin();

        MenuItem logoutItem = menu.findItem(R.id.logout);
        MenuItem loginItem = menu.findItem(R.id.login);
        MenuItem dbViewer = menu.findItem(R.id.dbviewer);

        if (dbViewer != null) {
            // The literal comparison is always false, so the database viewer item is always
            // hidden.
            boolean isDebugEnabled = "release".equalsIgnoreCase("debug");
            dbViewer.setVisible(isDebugEnabled);
        }

        // The media route button is added only when a second-screen controller exists and it has a
        // Cast manager.
        if ( secondScreenController != null ) {
            GoogleCastManager gcm = ((GoogleCastManager)secondScreenController.getManager(GoogleCastManager.class));
            if (gcm != null) {
                mediaRouteMenuItem = gcm.addMediaRouterButton(menu, R.id.action_mediaroute, CastMediaDialogFactory.class);
            }
        }
        logoutItem.setVisible(isLoggedIn);
        loginItem.setVisible(!isLoggedIn);

        MenuItem playlistItem = menu.findItem(R.id.playlist);
        D3Utils d3Utils = D3Utils.getInstance();

        // tablets show the playlist as a tab, phones as a menu item
        if(d3Utils.getDeviceType() == D3Utils.DeviceType.TABLET)
        {
            int tabCount = actionBar.getTabCount();

            if(isLoggedIn)
            {
                // Example with 3 default tabs: a logged-in user with 3 tabs gets the playlist as
                // the fourth tab, and a logged-out user with 4 tabs loses the tab at index 3.
                // Because the menu is rebuilt on each invalidation, these count checks keep the
                // tab from being added twice.
                if(tabCount > 0 && tabCount == applicationHelper.getDefaultTabCount())
                {
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.playlist)).setTabListener(this));
                }
            }
            else
            {
                if(tabCount == applicationHelper.getDefaultTabCount() + 1)
                {
                    actionBar.removeTabAt(tabCount - 1);
                }
            }
        }
        else
        {
            if(playlistItem != null)
            {
                playlistItem.setVisible(isLoggedIn);
            }
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    // change Affiliate image programatically same as settings screen.
    protected void setAffiliateImage()
    {
        if(affilateLogoBitmap == null)
        {
            getAffliateLogo();
        }
        else {
            final ApplicationHelper helper = (ApplicationHelper) this.getApplication();
            boolean isLoggedIn = helper.isLogin();
            final MvpdAffiliate affiliate = helper.restoreAffiliate();
            ImageView affiliateImageView = null;
            D3Utils d3Utils = D3Utils.getInstance();
            ActionBar ab = getSupportActionBar();
            // Without a custom action bar view, both view references stay null and no branch
            // changes anything.
            View customNav = ab.getCustomView();
            View divider = null;

            if (customNav != null) {
                affiliateImageView = (ImageView) customNav.findViewById(R.id.affiliate_image);
                divider = customNav.findViewById(R.id.divider);
            }


            if (isLoggedIn && d3Utils.getDeviceType() == D3Utils.DeviceType.TABLET && d3Utils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

                if (affiliate == null || android.text.TextUtils.isEmpty(affiliate.getLogoUrl()))
                {
                    if (affiliateImageView != null) {

                        affiliateImageView.setImageDrawable(null);
                        divider.setVisibility(View.INVISIBLE);
                    }
                }
                else if (customNav != null && affilateLogoBitmap != null)
                {
                    if (affiliateImageView != null) {
                        affiliateImageView.setImageBitmap(affilateLogoBitmap);
                        divider.setVisibility(View.VISIBLE);

                        // The affiliate is read again at click time, so the link follows the
                        // currently stored affiliate and opens its website through ACTION_VIEW.
                        affiliateImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MvpdAffiliate affiliate = helper.restoreAffiliate();
                                String url = affiliate != null ? affiliate.getMvpdWebSiteUrl() : null;

                                if (url != null) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            }
                        });
                    }
                }
            } else {
                if (affiliateImageView != null) {
                    affiliateImageView.setImageDrawable(null);
                    divider.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Starts an asynchronous logo download only for logged-in tablet users with a stored
     * affiliate; the result arrives through the image target.
     */
    private void getAffliateLogo() {
        final ApplicationHelper helper = (ApplicationHelper) this.getApplication();
        boolean isLoggedIn = helper.isLogin();
        D3Utils d3Utils = D3Utils.getInstance();

        if (isLoggedIn && d3Utils.getDeviceType() == D3Utils.DeviceType.TABLET)
        {
            MvpdAffiliate affiliate = helper.restoreAffiliate();

            if (affiliate != null) {
                Picasso.with(this).load(affiliate.getLogoUrl()).into(target);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {

            case R.id.m_search:
                startSearchFragment();
                return true;

            case R.id.logout:
                ApplicationHelper applicationHelper = (ApplicationHelper) this.getApplication();

                // After logout, invalidating the menu swaps the login and logout items and removes
                // the playlist tab. Because the bitmap may still be cached, setAffiliateImage then
                // takes its logged-out branch and clears the logo.
                applicationHelper.logoutUser(this, false);

                // change Affiliate image programatically same as settings screen.
                invalidateOptionsMenu();
                setAffiliateImage();
                return true;

            case R.id.login:
                // login only starts the wizard, so the affiliate image refresh right after it runs
                // before any sign-in has finished.
                this.login();

                // change Affiliate image programatically same as settings screen.
                setAffiliateImage();
                return true;

            case R.id.playlist:
            {
                Intent playlistIntent = new Intent(this, PlaylistActivity.class);
                startActivity(playlistIntent);
                return true;
            }

            case R.id.settings:
                settings();
                return true;

            case R.id.dbviewer:
                Intent dbmanager = new Intent(this, AndroidDatabaseManager.class);
                startActivity(dbmanager);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Created lazily from the application on first use, then reused.
     */
    protected MixpanelHelper getMixpanelHelper()
    {
        if (reportMixpanel == null)
        {
            reportMixpanel = MixpanelHelper.getInstance(this.getApplication());
        }

        return reportMixpanel;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        isCreated = false;
    }

    /**
     * Registers the tab receiver, makes this activity the second screen's UI handler, marks it
     * foreground and adds the Cast listeners before calling super. onPause undoes the receiver and
     * foreground parts.
     */
    @Override
    protected void onResume()
    {
        AppLogger.log(TAG, "onResume() in BaseActionBarActivity, activityVisible if true", Log.DEBUG);

        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, new IntentFilter("tabEvent"));

        secondScreenController = SecondScreenController.getInstance();
        if(secondScreenController != null)
        {
            secondScreenController.setRequestorUIHandler(this);
            secondScreenController.onResumeCalled();
        }

        activityForeground = true;

        addSecondScreenListener();

        super.onResume();
    }

    /**
     * The auto-login callbacks post to the UI thread because they change dialogs. Success hides
     * the busy dialog and restarts the activity; an error only hides it.
     */
    @Override
    public void onAutologinSuccess()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayBusy(false);
                restartActivity();

            }
        });
    }

    @Override
    public void onAutologinError(Exception ex)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayBusy(false);


            }
        });
    }

    @Override
    public void autoLoginInProgress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayBusy(true);

            }
        });
    }

    /**
     * Reuses the original intent, so the relaunched activity gets the same extras after this
     * instance finishes.
     */
    protected void restartActivity()
    {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Also hides the busy dialog and cancels its timer, so the spinner does not stay up after the
     * activity leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        AppLogger.log(TAG, "onPause() in BaseActionBarActivity, activityVisible if false", Log.DEBUG);

        activityForeground = false;

        secondScreenController = SecondScreenController.getInstance();
        if(secondScreenController != null)
        {
            secondScreenController.onPauseCalled();
        }

        displayBusy(false);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);

        super.onPause();
    }

    public boolean isForeground()
    {
        AppLogger.log(TAG, "isActivityForeground " + activityForeground, Log.DEBUG);

        return activityForeground;
    }

    /**
     * Key events go to the second-screen controller first, and those it handles as volume changes
     * are consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (SecondScreenController.getInstance().handleVolumeChanged(event))
            return true;

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true when an upgrade dialog was shown, leaving afterUpgradeCheck to the suggested
     * dialog's buttons (the forced path never calls it). Returns false after calling
     * afterUpgradeCheck directly. The interval text must parse as an integer after trimming;
     * Integer.parseInt throws outside the try block otherwise.
     */
    protected boolean checkforUpgrade(BaseActionBarActivity parentActivity)
    {
        // checks if it is time to check for upgrade
        AppLogger.log(TAG, "checkforUpgrade", Log.DEBUG);

        String ver_app = null;
        String ver_suggested = null;
        String ver_required = null;

        if (TextUtils.getString(this, R.string.upgradeCheckIntervalInDays) != null)
        {
            String days = ResourceManager.getResourceString(this, TextUtils.getString(this, R.string.upgradeCheckIntervalInDays));

            if (days != null)
            {
                // set the inerval for date check
                UPDATE_INTERVAL_DAYS_UPGRADE_CHECK = Integer.parseInt(days.trim());
            }
        }
        mPrefs = getSharedPreferences(PREFS_NAME, 0);
        // A stored value of 0 means the suggested dialog has never been answered.
        previouslyStoredDate = mPrefs.getLong("date", 0);// get previously stored date

        //time interval in miliseconds
        long interval = ((1000L * 60 * 60 * 24)) * UPDATE_INTERVAL_DAYS_UPGRADE_CHECK;
        Date currentDate = new Date();

        try
        {
            // The app version is trimmed and lowercased. Any exception while reading the versions
            // leaves the missing ones null, which leads to the plain afterUpgradeCheck path.
            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionName != null)
            {
                ver_app = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.trim().toLowerCase();
            }
            if(ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.suggestedversion)) != null)
            {
                ver_suggested = ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.suggestedversion));
            }
            if(ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.requiredversion)) != null)
            {
                ver_required = ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.requiredversion));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // All three versions are needed; if any is missing, no dialog is shown.
        if (ver_app != null && ver_required != null && ver_suggested != null)
        {
            // Versions compare part by part, numerically where both parts are numbers. For
            // example, "1.10" sorts after "1.9". The forced check comes first, so an app below
            // the required version never sees the suggested dialog.
            if (compareVersions(ver_app, ver_required) < 0)
            {
                // app version is less than required version. Show forced upgrade dialod
                isShowingUpgradeDialog = true;
                showForcedUpdateDialog(this);
                return true;
            }
            else if (compareVersions(ver_app, ver_suggested) < 0)
            {
                // Example with a 10-day interval: answered at time T, the dialog shows again at T
                // plus 11 days, but at T plus 3 days the check goes straight to afterUpgradeCheck.
                if (previouslyStoredDate + interval < currentDate.getTime() || previouslyStoredDate == 0)
                {
                    // Show Suggested upgrade dialog and store it's date
                    SuggestedUpdateDialogCallbackListener callbackListener = new SuggestedUpdateDialogCallbackListener()
                    {
                        @Override
                        public void onDialogOptionSelected()
                        {
                            isShowingUpgradeDialog = false;
                            if(previouslyStoredDate == 0)
                            {
                                previouslyStoredDate = mPrefs.getLong("date", new Date().getTime());
                            }
                            // store the current date.
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putLong("date", new Date().getTime());
                            // and  commit changes back to file
                            editor.commit();
                        }
                    };
                    // Set before showing, so other code sees the dialog as up while it is on
                    // screen.
                    isShowingUpgradeDialog = true;
                    //Show suggested update dialog
                    showSuggestedUpdateDialog(parentActivity,callbackListener);
                    return true;
                }
                else
                {
                    // suggested dialog shown recently,
                    // call afterUpaddchek method to perform necessary callbacks
                    parentActivity.afterUpgradeCheck();
                }
            }
            else
            {
                // If app version is at least the suggested version
                // call afterUpaddchek method to perform necessary callbacks
                parentActivity.afterUpgradeCheck();
            }
        }
        else
        {
            // call afterUpaddchek method to perform necessary callbacks
            parentActivity.afterUpgradeCheck();
        }
        return false;
    }

    /**
     * Compares dot-separated parts one by one and returns at the first difference. A missing part
     * counts as "0", so "2" equals "2.0" and "1.2" is below "1.2.1". A part that is not a whole
     * number, or is too large for a long, is compared as text instead.
     */
    private static int compareVersions(String a, String b)
    {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try
            {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            }
            catch (NumberFormatException e)
            {
                c = x.compareTo(y);
            }
            if (c != 0)
            {
                return c;
            }
        }
        return 0;
    }

    private interface SuggestedUpdateDialogCallbackListener
    {
        void onDialogOptionSelected();
    }

    /**
     * Replaces the decor view's visibility flags with hide-navigation alone, clearing any other
     * flags set earlier.
     */
    protected void hideNavbar()
    {
        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav
        // bar
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Opens the in-app search fragment instead of the system search and returns false.
     */
    @Override
    public boolean onSearchRequested()
    {
        startSearchFragment();
        return false;
    }

    /**
     * Pairs with onStart: the request manager runs only while the activity is started.
     */
    @Override
    protected void onStop()
    {
        spiceManager.shouldStop();

        super.onStop();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        spiceManager.start(this);
        Ln.getConfig().setLoggingLevel(Log.VERBOSE);
    }

    /**
     * Removes the second-screen listeners before detaching the mini controller, then closes the
     * message box and the loading dialog so no dialog windows outlive the activity.
     */
    @Override
    protected void onDestroy()
    {
        AppLogger.log(TAG, getClass().getSimpleName() + ".onDestory()", Log.INFO);

        removeSecondScreenListener();

        tryDismissCastMiniController();

        tryRemoveCastMiniController();

        messageBox.closeDialog();

        dismissCatalogLoadingDialog();

        ApplicationHelper.clearViews(this);

        super.onDestroy();

        System.gc();
    }

    /**
     * Use to display Loading dialog
     */
    public void showLoadingDialog()
    {
        AppLogger.log(TAG, "showLoadingDialog", Log.INFO);

        if (!isFinishing() && (customBuilder == null || !customBuilder.isShowing()))
        {
            this.runOnUiThread(new Runnable()
            {
                public void run()
                {

                    customBuilder = new CustomFullscreenDialog.Builder(BaseActionBarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                    {
                        @Override
                        public void setupComponents(CustomFullscreenDialog dialog, RelativeLayout layout)
                        {
                        }
                    };
                    try
                    {
                        if(customBuilder.isShowing()){
                            customBuilder.dismiss();
                        }
                    }
                    catch(Exception e)
                    {
                    }
                    if(isCrashRestart()){
                        customBuilder.create(R.layout.crash_restart_dialog).show();
                    }else{
                        customBuilder.create(R.layout.catalog_update_dialog).show();
                    }

                }
            });
        }
    }

    /**
     * Reads the recorded crash time as a millisecond string; a crash 4000 ms ago gives true, and
     * one 12000 ms ago gives false. A missing key reads as "0", and unparsable text is caught, so
     * both give false.
     */
    private boolean isCrashRestart(){
        boolean justCrashed = false;
        try {
            long crashTime =  Long.valueOf(getSharedPreferences("CRASH_RECORDER", Context.MODE_PRIVATE).getString("CRASH_TIME", "0"));
            if(  (new Date()).getTime() - crashTime < 10*1000){
                justCrashed = true;
            }
        } catch (Exception e) {

        }
        return justCrashed;
    }

    protected void dismissCatalogLoadingDialog()
    {
        AppLogger.log(TAG, "Attempting dismissLoadingDialog", Log.INFO);
        // onDestroy calls this too, so a finishing activity dismisses the dialog and drops the
        // shared builder.
        if (customBuilder != null)
        {
            // Dismissal runs on the UI thread. The null check is repeated inside the runnable
            // because another posted dismissal may clear the shared builder first. A builder for
            // an activity that is not finishing is kept, so showLoadingDialog's isShowing check
            // still works.
            this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (customBuilder != null)
                    {
                        customBuilder.dismiss();
                        if (isFinishing())
                        {
                            customBuilder = null;
                        }
                    }
                }
            });
        }
        else
        {
            AppLogger.log(TAG, "Tried to dismiss Dialog and it was not dismissable", Log.WARN);
        }
    }

    /**
     * Use to display Upgrades dialog
     */

    private static void showForcedUpdateDialog(final Context context)
    {
        customBuilder_upgrade = new CustomFullscreenDialog.Builder(context)
        {
            @Override
            public void setupComponents(final CustomFullscreenDialog dialog, RelativeLayout layout)
            {
                TextView noConnectionMessageTitle = (TextView) layout.findViewById(R.id.no_connection_txt_title);
                TextView noConnectionMessageText = (TextView) layout.findViewById(R.id.no_connection_message);
                noConnectionMessageTitle.setText(TextUtils.getString(context, R.string.forced_upgrade_title));
                noConnectionMessageText.setText(TextUtils.getString(context, R.string.forced_upgrade_message));
                Button buttonExit = (Button) layout.findViewById(R.id.btn_exit);
                buttonExit.setText(TextUtils.getString(context, R.string.btn_ok));
                buttonExit.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        isShowingUpgradeDialog = false;
                        dialog.dismiss();

                        // open app store
                        String url = ResourceManager.getResourceString(context, TextUtils.getString(context, R.string.forcedupgrade_url));
                        if (url != null)
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                        }
                        System.exit(1);
                    }
                });
            }
        };
        // The builder was just created, so this isShowing check refers to the new instance.
        if (customBuilder_upgrade.isShowing())
        {
            customBuilder_upgrade.dismiss();
        }

        customBuilder_upgrade.create(R.layout.forced_upgrade_dialog).show();
    }

    // shows suggested update dialog and process selected option.
    private static void showSuggestedUpdateDialog(final Context context, final SuggestedUpdateDialogCallbackListener listener)
    {
        customBuilder_upgrade = new CustomFullscreenDialog.Builder(context)
        {
            @Override
            public void setupComponents(final CustomFullscreenDialog dialog, RelativeLayout layout)
            {
                TextView noConnectionMessageTitle = (TextView) layout.findViewById(R.id.alert_txt_title);
                TextView noConnectionMessageText = (TextView) layout.findViewById(R.id.alert_message);
                noConnectionMessageTitle.setText(TextUtils.getString(context, R.string.suggested_upgrade_title));
                noConnectionMessageText.setText(TextUtils.getString(context, R.string.suggested_upgrade_message));
                Button buttonExit = (Button) layout.findViewById(R.id.btn_cancel);
                buttonExit.setText(TextUtils.getString(context, R.string.btn_cancel));

                Button buttonOk = (Button) layout.findViewById(R.id.btn_ok);
                buttonOk.setText(TextUtils.getString(context, R.string.btn_ok));

                buttonOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onDialogOptionSelected();
                        dialog.dismiss();

                        // open app store
                        String url = ResourceManager.getResourceString(context, TextUtils.getString(context, R.string.suggestedupgrade_url));
                        ((BaseActionBarActivity) context).afterUpgradeCheck();
                        if (url != null)
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                        }
                    }
                });

                buttonExit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onDialogOptionSelected();
                        dialog.dismiss();
                        ((BaseActionBarActivity) context).afterUpgradeCheck();
                    }
                });

            }
        };
        if (customBuilder_upgrade.isShowing())
        {
            customBuilder_upgrade.dismiss();
        }

        customBuilder_upgrade.create(R.layout.suggested_upgrade_dialog).show();
    }

    /**
     * Closes whichever upgrade dialog was built last, if it is showing; with none built, nothing
     * happens.
     */
    public void dismissUpgradeCheckDialog()
    {
        if (customBuilder_upgrade != null)
        {
            if (customBuilder_upgrade.isShowing())
            {
                customBuilder_upgrade.dismiss();
            }
        }
    }

    /**
     * Both the exit button and cancelling the dialog end the process, so the app does not continue
     * without a connection.
     */
    protected void showNoConnectionDialog()
    {
        if (!isFinishing())
        {
            OnClickListener exitListener = new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    System.exit(1);
                }
            };

            DialogInterface.OnCancelListener exitCancelListener = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    System.exit(1);
                }
            };

            showMessage(TextUtils.getString(this, R.string.no_connection), TextUtils.getString(this, R.string.no_connection_message), TextUtils.getString(this, R.string.btn_exit), exitListener, exitCancelListener);
        }
    }

    /**
     * Both buttons and cancel end the process with status 1; the caller supplies the message, and
     * the title is the internal error text.
     */
    protected void showStringsParsingErrorDialog(String message)
    {
        if (!isFinishing()) {
            OnClickListener okListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(1);
                }
            };


            OnClickListener exitListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(1);
                }
            };

            DialogInterface.OnCancelListener exitCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    System.exit(1);
                }
            };

            showMessage(TextUtils.getString(this, R.string.internal_error_msg),
                    message,
                    TextUtils.getString(this,
                            R.string.btn_ok)
                    ,
                    okListener,
                    TextUtils.getString(this, R.string.btn_exit),
                    exitListener,
                    exitCancelListener);
        }
    }

    /**
     * Close, cancel and the cancel button next to retry all clear the application's catalog-retry
     * flag before ending the process. The retry variant passes true as the last argument, as does
     * the close-only variant.
     */
    public void showServerErrorDialog(String message, boolean displayRetry)
    {
        if (!isFinishing())
        {
            OnClickListener exitListener = new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ApplicationHelper) getApplication()).setShowCatalogRetryDialog(false);
                    System.exit(1);
                }
            };

            DialogInterface.OnCancelListener exitCancelListener = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    ((ApplicationHelper) getApplication()).setShowCatalogRetryDialog(false);
                    System.exit(1);
                }
            };
            if (displayRetry)
            {
                OnClickListener retryListener = new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                    }
                };
                messageBox.show(TextUtils.getString(this, R.string.server_error), message, TextUtils.getString(this, R.string.btn_retry), retryListener, TextUtils.getString(this, R.string.btn_cancel), exitListener, exitCancelListener, true);

            }
            else
            {
                messageBox.show(TextUtils.getString(this, R.string.server_error), message, TextUtils.getString(this, R.string.btn_close), exitListener, exitCancelListener, true);
            }
        }
    }
    /**
     * The preference file and key use the same string. A null toggle leaves the saved state
     * unchanged, and getCCState returns false until a value is saved.
     */
    protected void saveCCState(ToggleButton cc_toggle)
    {
        final String STORAGE = "CC_STATE";
        final String CHECKED = "CC_STATE";
        if (cc_toggle != null)
        {
            SharedPreferences.Editor ed = getSharedPreferences(STORAGE, 0).edit();
            ed.putBoolean(CHECKED, cc_toggle.isChecked());
            ed.commit();
        }
    }
    protected boolean getCCState()
    {
        final String STORAGE = "CC_STATE";
        final String CHECKED = "CC_STATE";
        return getSharedPreferences(STORAGE, 0).getBoolean(CHECKED, false);
    }

    /**
     * Created in onCreate; every showMessage overload uses it without a null check, so they must
     * not run before onCreate.
     */
    protected MessageBox messageBox;

    /**
     * Shows the box only when Wi-Fi is down and no box is already showing. The retry button closes
     * it and hides the busy dialog only once Wi-Fi is back; otherwise tapping it leaves the box
     * up.
     */
    public void tryShowConnectionLostMessage()
    {
        if (!D3Utils.isWifiConnected(this) && messageBox != null && !messageBox.isShowing())
        {
            String title = TextUtils.getString(this, R.string.connection_lost_error_title);

            String message = TextUtils.getString(this, R.string.connection_lost_error_message);

            OnClickListener buttonOneListener = new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (D3Utils.isWifiConnected(BaseActionBarActivity.this))
                    {
                        messageBox.closeDialog();
                        displayBusy(false);
                    }
                }
            };
            messageBox.show(title, message, TextUtils.getString(this, R.string.btn_retry), buttonOneListener, null, null, null, false, true);


        }
    }

    public void showMessage(String title, String message)
    {
        boolean connectionLost = false;

        // Only the catalog-error title is checked against connectivity, using an internet check;
        // when connectivity is gone, the connection-lost box replaces the original message.
        if (title != null && title.equalsIgnoreCase(TextUtils.getString(this, R.string.catalog_manager_error_title)))
        {
            if (!D3Utils.isConnectedToInternet(this))
            {
                ReportingUtil.leaveBreadcrumb(TAG, "ConnectionLost message: Content Retrieval Error - !isWifiConnected");
                tryShowConnectionLostMessage();
                connectionLost = true;
            }
        }

        if (!connectionLost)
        {
            showMessage(title, message, TextUtils.getString(this, R.string.btn_cancel), null);
        }

    }

    /**
     * These overloads forward to the message box and fill the unspecified arguments with a null
     * cancel listener and allowScreenRotation set to true.
     */
    protected void showMessage(String title, String message, String buttonOne, OnClickListener buttonOneListener)
    {
        messageBox.show(title, message, buttonOne, buttonOneListener, null, true);
    }

    protected void showMessage(String title, String message, String buttonOne, OnClickListener buttonOneListener, DialogInterface.OnCancelListener cancelListener)
    {
        messageBox.show(title, message, buttonOne, buttonOneListener, cancelListener, true);
    }

    protected void showMessage(String title, String message, String buttonOne, OnClickListener buttonOneListener, String buttonTwo, OnClickListener buttonTwoListener)
    {
        messageBox.show(title, message, buttonOne, buttonOneListener, buttonTwo, buttonTwoListener, null, true);
    }

    protected void showMessage(String title, String message, String buttonOne, OnClickListener buttonOneListener, String buttonTwo, OnClickListener buttonTwoListener, DialogInterface.OnCancelListener cancelListener)
    {
        messageBox.show(title, message, buttonOne, buttonOneListener, buttonTwo, buttonTwoListener, cancelListener, true);
    }

    protected void showMessage(String title, String message, String buttonOne, OnClickListener buttonOneListener, boolean allowScreenRotation)
    {
        messageBox.show(title, message, buttonOne, buttonOneListener, null, allowScreenRotation);
    }

    protected void showMessage(String title, String message, String buttonOne, OnClickListener buttonOneListener, DialogInterface.OnCancelListener cancelListener, boolean allowScreenRotation)
    {
        messageBox.show(title, message, buttonOne, buttonOneListener, cancelListener, allowScreenRotation);
    }

    protected void showMessage(String title, String message, String buttonOne, OnClickListener buttonOneListener, String buttonTwo, OnClickListener buttonTwoListener, boolean allowScreenRotation)
    {
        messageBox.show(title, message, buttonOne, buttonOneListener, buttonTwo, buttonTwoListener, null, allowScreenRotation);
    }

    protected void showMessage(String title, String message, String buttonOne, OnClickListener buttonOneListener, String buttonTwo, OnClickListener buttonTwoListener, DialogInterface.OnCancelListener cancelListener, boolean allowScreenRotation)
    {
        messageBox.show(title, message, buttonOne, buttonOneListener, buttonTwo, buttonTwoListener, cancelListener, allowScreenRotation);
    }

    @Override
    public SpiceManager getSpiceManager()
    {
        return spiceManager;
    }

    /**
     * Shows a non-cancelable dialog with its spinner hidden and no dim, then starts the delay
     * timer; onAction reveals the spinner after 2000 ms. A busy state that ends within 1500 ms
     * never shows a spinner. A second true while the dialog is up does not restart the timer.
     */
    @Override
    public void displayBusy(boolean state)
    {
        if (state)
        {
            if (progressDialog == null || !progressDialog.isShowing())
            {
                progressDialog = ProgressDialog.show(this, null, null, true, false);
                progressDialog.setContentView(R.layout.loading_dialog);

                View dialogProgressBar = progressDialog.findViewById(R.id.loading_progressbar);
                dialogProgressBar.setVisibility(View.INVISIBLE);

                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // Any earlier timer is stopped before a new one is created, so only the latest
                // call can reveal the spinner.
                cancelSpinnerDisplayTimer();

                spinnerDisplayTimer = new Timer(DELAY_TIME_FOR_SPINNER, false, this);
                spinnerDisplayTimer.start();
            }
        }
        else
        {
            if (progressDialog != null)
            {
                cancelSpinnerDisplayTimer();
                progressDialog.dismiss();
            }
        }
    }

    public void cancelSpinnerDisplayTimer()
    {
        if (spinnerDisplayTimer != null)
        {
            if (spinnerDisplayTimer.isRunning())
            {
                spinnerDisplayTimer.stop();
            }
        }
    }

    /**
     * Timer callback: reveals the spinner and adds the dim only if the busy dialog is still
     * showing, so a dialog that was already dismissed stays hidden.
     */
    @Override
    public void onAction()
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                View dialogProgressBar = progressDialog.findViewById(R.id.loading_progressbar);
                dialogProgressBar.setVisibility(View.VISIBLE);

                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    @Override
    public void displayError()
    {

    }

    public String getLoadErrorHeader()
    {
        return TextUtils.getString(this, R.string.catalog_manager_error_title);
    }

    /**
     * The content id is not used; every id gets the same catalog error message.
     */
    public String getLoadErrorMessage(String ContentId)
    {
        return TextUtils.getString(this, R.string.catalog_manager_error_message);
    }

    /**
     * get playContent title using contentId
     */
    private String getContentTitle(PlayContent.ContentType contentType, int contentId)
    {
        ReportingUtil.reportsTopLevelTitle(contentType);
        return AppConfig.getInstance().getTitle(contentId);
    }

    public String getContentTitle(PlayContent playContent)
    {
        return (playContent != null) ? getContentTitle(playContent.getContentTypeEnum(), playContent.getTopContentId()) : null;
    }

    protected View mMiniControllerPlaceHolder;

    /**
     * The placeholder is looked up only when Cast is enabled; otherwise it stays null and any mini
     * controller is built with a null placeholder.
     */
    protected void createMiniControllerPlaceHolder()
    {
        if (Toolkit.getInstance().isCastEnabled()) {
            mMiniControllerPlaceHolder = findViewById(R.id.cast_mini_controller_placeholder);
        }
    }

    /**
     * Created on first use and reused, so the popup and the persistent controls refer to the same
     * controller.
     */
    protected CastMiniController createCastMiniController()
    {
        if (mCastMiniController == null) {
            mCastMiniController = new CastMiniController(this, mMiniControllerPlaceHolder);
        }
        return mCastMiniController;
    }

    /**
     * The flag makes repeated calls register the controller only once, and it is set only after a
     * controller was added.
     */
    public void addCastMiniController()
    {
        if ( !mAddedToSecondScreenController ) {
            if (Toolkit.getInstance().isCastEnabled()) {
                CastMiniController controller = createCastMiniController();
                if (controller != null) {
                    SecondScreenController.getInstance().addPersistentControls(controller);
                    mAddedToSecondScreenController = true;
                }
            }
        }
    }

    protected void tryRemoveCastMiniController()
    {
        if (mAddedToSecondScreenController && mCastMiniController != null) {
            SecondScreenController.getInstance().removePersistentControls(mCastMiniController);
            mAddedToSecondScreenController = false;
        }
    }

    protected void tryDismissCastMiniController()
    {
        if (mAddedToSecondScreenController && mCastMiniController != null)
        {
            mCastMiniController.dismissPopup();
        }
    }

    /**
     * The popup is shown only on normal or small screens with Cast enabled.
     */
    protected void showCastMiniController()
    {
         if (Toolkit.getInstance().isCastEnabled() && (ApplicationHelper.isNormalScreen(this) || ApplicationHelper.isSmallScreen(this)) ) {
            if (createCastMiniController() != null) {
                mCastMiniController.showPopup();
            }
        }
    }

    /**
     * Millisecond timestamps, with -1 meaning none recorded. onConnectivityRecovered counts a
     * recovery only if it comes within 10 seconds of a tap and the transient error is no older
     * than that tap.
     */
    private long tmClickedCastMiniController = -1;
    private long tmErrorTransientConnection = -1;

    public void onClickedCastMiniController() {
        tmClickedCastMiniController = System.currentTimeMillis();
    }

    public void showCastError(int statusCode, boolean isPlaybackError)
    {
        String errorTitle;
        String errorMessage;

        if (isPlaybackError) {
            errorTitle = TextUtils.getString(getApplicationContext(), R.string.cast_playback_error_title);
            errorMessage = TextUtils.getString(getApplicationContext(), R.string.cast_playback_error_message);
        } else
            // communication error
            if (statusCode == 107) { // special case, display transient error
                errorTitle = TextUtils.getString(getApplicationContext(), R.string.cast_playback_error_title);
                errorMessage = TextUtils.getString(getApplicationContext(), R.string.failed_no_connection_trans);
                tmErrorTransientConnection = System.currentTimeMillis();
            } else {
                errorTitle = TextUtils.getString(getApplicationContext(), R.string.cast_communication_error_title);
                errorMessage = TextUtils.getString(getApplicationContext(), R.string.cast_communication_error_message);
            }


        // The status code is appended in brackets; for example, 111 gives the message followed by
        // " ( 111 ) ".
        if ( errorMessage != null ) errorMessage += " ( "+statusCode+" ) ";

        reportCastError(errorMessage);

        showMessage(errorTitle, errorMessage ,TextUtils.getString(getApplicationContext(), R.string.btn_ok), null);
    }

    /**
     * Posts the error to the reporting manager and the analytics helper. Any exception is caught
     * and only logged, so reporting never stops the error dialog from showing.
     */
    private void reportCastError(String errorMessage) {
        try {
            Hashtable<String, String> eventproperties = ReportingEventHelper.generateCommonEventProperties(this, ReportingEventHelper.ReportingEventPageName.errorNotice.getValue());
            eventproperties.put(ReportingEventHelper.ReportingEventProperty.error_text.getEvarFor(), errorMessage);
            eventproperties.put(ReportingEventHelper.ReportingEventProperty.error_text.getPropFor(), errorMessage);

            ReportingEvent event = new ReportingEvent(TAG, ReportingEventHelper.ReportingEventNumber.viewed.getCode(),ReportingEventHelper.ReportingEventNumber.viewed.getEvent(),ReportingEvent.ReportingEventLevel.info, eventproperties);
            ReportingManagerFactory.getInstance().postEvent(event);

            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, errorMessage, "Cast Connection", true);
        } catch(Exception e)
        {
            AppLogger.log(TAG, "reportCastError failed "+e.getMessage(), Log.INFO);
        }
    }

    /**
     * Registers the one listener for all three callback kinds, but only when Cast is enabled.
     * onResume calls this on every resume, and onDestroy removes the listener.
     */
    void addSecondScreenListener() {
        if ( Toolkit.getInstance().isCastEnabled() ) {
            SecondScreenController.getInstance().addSSApplicationListener(mSSListener);
            SecondScreenController.getInstance().addSSConnectionListener(mSSListener);
            SecondScreenController.getInstance().addSSErrorListener(mSSListener);
        }
    }

    void removeSecondScreenListener() {
        if ( Toolkit.getInstance().isCastEnabled() ) {
            SecondScreenController.getInstance().removeSSApplicationListener(mSSListener);
            SecondScreenController.getInstance().removeSSConnectionListener(mSSListener);
            SecondScreenController.getInstance().removeSSCErrorListener(mSSListener);
        }
    }

    /**
     * Looks up the advertisement fragment once and caches it, hides its container and disables
     * clicks. It uses commitAllowingStateLoss so the removal can also run after the state has been
     * saved. The layout must contain the advertisement view.
     */
    public void removeAdvertisement()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (advertisement == null)
        {
            advertisement = getSupportFragmentManager().findFragmentById(R.id.advertisement);
        }

        if (advertisement != null)
        {
            fragmentTransaction.remove(advertisement);

        }

        findViewById(R.id.advertisement).setVisibility(View.GONE);
        findViewById(R.id.advertisement).setClickable(false);

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Makes the container visible and clickable; tapping it calls removeAdvertisement.
     */
    public void showAdvertisement() {

        findViewById(R.id.advertisement).setVisibility(View.VISIBLE);
        findViewById(R.id.advertisement).setClickable(true);
        findViewById(R.id.advertisement).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                removeAdvertisement();
            }
        });
    }

    /**
     * Opens the settings screen chosen by the toolkit with CLEAR_TOP, and does nothing inside the
     * tablet settings activity.
     */
    protected void settings()
    {
        if (!(this instanceof TabletSettingsActivity))
        {
            Intent intent = new Intent(D3Utils.getInstance().getApplicationContext(), Toolkit.getInstance().getSettingsClass(this));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
        else
        {
            AppLogger.log(TAG, "Already in SettingsActivity", Log.DEBUG);
        }
    }

    /**
     * Opens the wizard with CLEAR_TOP, clearing any activities stacked above an existing wizard
     * instance.
     */
    protected void login()
    {
        Intent intent = new Intent(D3Utils.getInstance().getApplicationContext(), WizardActivity.class);

        // start the wizard at the sign-in view
        intent.putExtra("START_VIEW_NODE", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Unlike the playlist fragment, search is added to the back stack, so Back returns to the
     * previous content.
     */
    protected void startSearchFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        SearchFragment fragment = new SearchFragment();

        ft.replace(android.R.id.content, fragment, "SearchFragment");
        ft.addToBackStack(null);

        ft.commit();
    }

    /**
     * A non-null argument sets isCastAvailable directly, while null recomputes it from the Cast
     * setting and the controller's availability. The menu is then rebuilt; if no controller has
     * been created, nothing changes.
     */
    public void displayMediaRouteButton(Boolean isAvailable)
    {
        if ( SecondScreenController.isInstantiated() ) {
            SecondScreenController secondScreenController = SecondScreenController.getInstance();

            boolean isSecondScreenAvailable = Toolkit.getInstance().isCastEnabled() && secondScreenController.isSecondScreenAvailable();

            AppLogger.log(TAG, "displayMediaRouteButton isSecondScreenAvailable : " + isSecondScreenAvailable, Log.DEBUG);

            if (isAvailable != null) {
                isCastAvailable = isAvailable;
            } else {
                isCastAvailable = isSecondScreenAvailable;
            }
            invalidateOptionsMenu();
        } else {
            AppLogger.log(TAG, "displayMediaRouteButton NO secondScreenController", Log.DEBUG);
        }

    }


}
