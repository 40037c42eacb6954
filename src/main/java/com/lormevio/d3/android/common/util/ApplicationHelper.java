/*
 * Acts as the app's Application object: at process start it sets up the database, caches,
 * reporting and crash handling, and probes the network. A DownloadResourcesAsyncTask, started
 * through downloadResources, then fetches the remote resource file and strings, and
 * onResourcesLoaded finishes setup once those arrive. The class also owns login, affiliate and
 * parental-control state, kept partly in SharedPreferences and partly in static fields that its
 * getters expose. Adobe Pass work is asynchronous: AuthorizationAsyncTask and logoutUser register
 * this object as the AdobePassManager callback and block on CountDownLatch instances that the
 * callback methods count down. Smaller parts cover screen-size layout rules, view teardown, a
 * typed object cache and a content-title map.
 */
package com.lormevio.d3.android.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.lormevio.d3.android.common.activity.ExpandedActivity;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.LandscapeMediaPlayerActivity;
import com.lormevio.d3.android.common.activity.MediaPlayerActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.cast.GoogleCastManager;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManager;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManagerCallbacks;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliateRetriever;
import com.lormevio.d3.coresdk.android.adobepass.crypto.SignatureGenerator;
import com.lormevio.d3.coresdk.android.adobepass.crypto.SigningCredential;
import com.lormevio.d3.coresdk.android.api.CatalogHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.FeedbackHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.catalog.core.manager.RequestorUIHandler;
import com.lormevio.d3.coresdk.android.catalog.manager.CatalogCacheManager;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.ClientLogReportingManager;
import com.lormevio.d3.coresdk.android.reporting.managers.LogReportingManager;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.lormevio.d3.coresdk.android.resource.ResourceFileItem;
import com.lormevio.d3.coresdk.android.resource.ResourceManagementFile;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManagerCallbacks;
import com.lormevio.d3.coresdk.android.resource.parser.ResourceStringsFileParser;
import com.lormevio.d3.coresdk.android.util.ApiParsingUtils;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.lormevio.d3.coresdk.android.util.ScreenUtils;
import com.crashlytics.android.Crashlytics;
import com.evlalio.android.Kit;
import com.evlalio.android.util.ContentLoader;
import com.alroto.android.data.DatabaseManager;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import com.tapad.tracking.Tracking;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.ParseException;

/**
 * Registered as the ResourceManager callback in onCreate, and as the AdobePassManager callback in
 * logoutUser and AuthorizationAsyncTask, so the overridden callback methods below run on behalf of
 * those managers.
 */
public class ApplicationHelper extends Application implements AdobePassManagerCallbacks, ResourceManagerCallbacks{

    public final static String MAX_PARENTAL_RATING_ADOBEPASS_METADATA = "maxRating";

    private static final String TAG = "ApplicationHelper";
    public static final long RESOURCEMANAGER_SPLASH_INTERVAL_CHECK = 600000L; //10 mins
    /**
     * Holds both the "isLogin" flag and AFFILIATE_ID, so persistAffiliate(null), which clears the
     * whole file, also erases the login flag.
     */
    public static final String PREFS_NAME = "auth_view";
    public static final String PREFS_NAME_WIZARD = "WIZARD_SHOW";
    /**
     * Combined with the provider name in onCreate, so each provider keeps its own install flag.
     */
    private static final String INSTALL_MARKER_FILE = "install_marker_file";
    /**
     * Read at startup; CRASH_TIME is kept as a string of epoch milliseconds, and "0" or a missing
     * entry means no crash has been recorded.
     */
    public static final String CRASH_RECORDER_PROP_FILE = "CRASH_RECORDER";
    public static final String  CRASH_TIME = "CRASH_TIME";


    /**
     * Stores the "3g_or_wifi" and "3g_playback_warning" ints that getNetworkPreference and
     * showCellularWarning read.
     */
    private static final String SETTINGS_PREFS_NAME = "settings_view_pref";
    public static final String AFFILIATE_ID = "AFFILIATE_ID";
    public static final String MARKER = "MARKER";
    /**
     * Holds the MARKER boolean that hasCatalog reads and setCatalogUpdateMarker writes.
     */
    public static final String CATALOG_LOAD_MARKER_FILE = "CATALOG_LOAD_MARKER";
    /**
     * Values of the "3g_or_wifi" preference; WIFI_OR_3G is also the default for the
     * playback-warning preference, where only a stored 1 turns the warning on.
     */
    public static final int WIFI_OR_3G = 0;
    public static final int WIFI_ONLY = 1;
    public static final String CLOSED_CAPTION_STATE_KEY = "CC_STATE";
    public static final String CAST_APP_ID = "cast_app_id";

    /**
     * MAX_MPAA and MAX_TV are filled by updateMetaDataResult from the MPAA_KEY and TV_RATING_KEY
     * entries, and stay null until a metadata map arrives.
     */
    public static String MAX_MPAA;
    public static String MAX_TV;
    public static final String MPAA_KEY = "MPAA";
    public static final String TV_RATING_KEY = "VCHIP";
    public static final String URL_KEY = "URL";

    /**
     * Filled from the URL_KEY entry of the metadata map.
     */
    public static String MVPD_PARENTALCONTROL_URL;
    /**
     * Set to the failure details in authorizationStatusUpdate, and handed to the caller by
     * AuthorizationAsyncTask only for media-level checks.
     */
    public static String MVPD_RATING_NOT_ALLOWED_ERROR;
    public static boolean inWizard = false;
    //default is 60 mins, unless the resources provide a value for it.
    private static int UPDATE_INTERVAL_MIN_AUTH_Z = 60;
    //default is 1 hours, if not just provide value for it, if there is no value in json this will be 1 hours update interval.
    private static int UPDATE_INTERVAL_MIN_CATALOG_UPDATE = 60;
    /**
     * Fixed at 60 minutes, unlike the two intervals above, which resource values can override at
     * runtime.
     */
    private static final int UPDATE_INTERVAL_MIN_PARENTAL_CONTROLS = 60;
    /**
     * These static download-state flags are written by the startup probe and the download task on
     * background threads. resourceDownloadInProgress is set in onCreate and cleared by
     * onResourcesLoaded or by any failure path.
     */
    public static boolean needsDownloadResources = false;
    public static boolean resourceDownloadInProgress = false;
    public static boolean resourceDownloadErroredOut = false;
    public static boolean resourceDownloadStringsIOErroredOut = false;
    public static boolean resourceDownloadStringsParseErroredOut = false;
    public static boolean resourceDownloadSocketTimeoutOut = false;
    /**
     * Set only when the startup connectivity probe fails.
     */
    public static boolean noInternetConnection  = false;

    /**
     * Both lists are set together by setParentalControls, which also stamps
     * parentalControlsUpdateDate.
     */
    private List<ParentalControl> mMovieControls;
    private List<ParentalControl> mTvControls;
    private static String imageCacheDir;
    private static int imageMemCacheSize;
    /**
     * Built in onResourcesLoaded, so getSignatureGenerator returns null until resources have
     * loaded.
     */
    private static SignatureGenerator signatureGenerator;
    /**
     * Epoch milliseconds of the last successful resource download; zero at start, so the first
     * downloadResources call always passes the 10-minute check.
     */
    public static long lastResourceDownloadCheckTimeStamp;
    /**
     * Maps a content id to its title; filled by addContentTitle and read by getContentTitle.
     */
    private SparseArray<String> contentTitleMap;

    private static String mCurrentScreen = "FeaturedActivity"; // default value
    private static boolean regularTextCase = false; // default value
    private static boolean regularButtonTextCase = false; // default value
    private static boolean bCatalogLoaded = false; // default value
    public static boolean googlePlayNotificationDisplayed = false;

    /**
     * Matched exactly and case-sensitively against the device id passed to deviceSupportsPreroll.
     */
    private static final List<String> prerollBlacklist = Arrays.asList("LG-MS770");

    /**
     * The isPrimary subset of the affiliate list, rebuilt on the AffiliateTask background thread.
     */
    private ArrayList<MvpdAffiliate> primaryAffiliates;

    private String  loginUrl;

    private boolean forceSBR;
    /**
     * Written by the catalog request callback and read after the latch in isCatalogUpdateNeeded.
     */
    private boolean isCatalogUptoDate = false;
    private boolean videoPlayAllowed = true;

    /**
     * The Activity from the latest logoutUser call; navigateToUrl and the logout dialog post to
     * its UI thread, so it must be set before navigateToUrl runs.
     */
    private Activity invokingActivity;
    private WebView logoutWebView;
    /**
     * The update timestamps drive isAuthZUpdateNeeded, isCatalogUpdateNeeded and
     * isParentalControlsUpdateNeeded; null means never updated, which always reports an update is
     * needed.
     */
    private Date authZUpdateDate;
    private Date catalogUpdateDate;
    private Date parentalControlsUpdateDate;

    /**
     * Install-marker prefs; the "install" flag here decides whether loadResources sends the Tapad
     * install event.
     */
    SharedPreferences mTapadPrefs;
    private int selectedTabIndex;
    private int defaultTabCount;
    private boolean hasShownMessage = false;
    /**
     * Static, but read and written only through the synchronized instance accessors below.
     */
    private static boolean showCatalogRetryDialog = false;

    private LoginStateListener loginStateListener;
    /**
     * The task most recently started by isAuthorized; displayProviderDialog checks its status and
     * flags it as auto-logged-out.
     */
    private AuthorizationAsyncTask authorizationAsyncTask;
    /**
     * Logout latch with count 1, counted down by the logout thread or by navigateToUrl, whichever
     * runs first, which releases the wait in logoutUser.
     */
    private CountDownLatch countDownLatch;
    /**
     * MVPD id from setAutoLoginMVPD; restoreAffiliate falls back to it when no affiliate id is
     * stored.
     */
    private String autoLoginMvpdID = null;

    /**
     * Written by the Adobe Pass callbacks and read by AuthorizationAsyncTask once its latch is
     * released or times out.
     */
    private static boolean isAuthorized = false;

    /**
     * Created lazily by the first setCachedDataObject call; the getters return null before that.
     */
    private static DataCache dataCache;


    /**
     * Startup order matters here: the crash-loop check must run before the crash handler is
     * installed, and the download flag is raised before the network probe can clear it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

         /*  - Begin mandatory initialization methods - */

       AppConfig.getInstance().setDevMode(!"release".equals("release"));
       AppConfig.getInstance().setTestHarness(false);
       AppConfig.getInstance().setOriginalTabIndex(-1);

       DatabaseManager.init(this, "encore.db", null, 36);

       MixpanelHelper.initialize(this);



       D3Utils.init(getApplicationContext());

       ImageProfileManager.getInstance().initialize();

       CatalogCacheManager.init(getCacheDir());
       CatalogCacheManager.getInstance().purgeCache();

       // Opens the install marker for the current provider.
       mTapadPrefs = getSharedPreferences(INSTALL_MARKER_FILE + Providers.getProvider(), MODE_PRIVATE);

       // An empty files directory is taken to mean a fresh install. "install" is written only when
       // absent, and it stays true until loadResources resets it after the Tapad step.
       if (this.getFilesDir().listFiles().length == 0) {
           if(!mTapadPrefs.contains("install")) {
               mTapadPrefs.edit().putBoolean("install", true).commit();
           }
       }

       SharedPreferences mPreviousCrashRecorderPrefs = getSharedPreferences(CRASH_RECORDER_PROP_FILE, Context.MODE_PRIVATE);
       // Example: a stored "1000" parses to 1000 ms; the default "0" disables the crash-loop check
       // below.
       long lastCrashTime = Long.valueOf(mPreviousCrashRecorderPrefs.getString(CRASH_TIME, "0"));
       AppLogger.d(TAG,"Last Crash "+lastCrashTime);
       AppLogger.d(TAG, "Last Crash " + (new Date().getTime() - lastCrashTime));

       // Example: a crash stored at time T followed by a restart at T+2000 ms gives 2000 < 3000,
       // so the process exits at once instead of crashing again in a loop. A restart at T+5000
       // continues normally.
       if(lastCrashTime != 0 && ((new Date().getTime() - lastCrashTime) < 3000)) {
           System.exit(0);
       }

       // Installed only after the crash-loop check has passed.
       Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

       Toolkit.init(getApplicationContext());

       ContentLoader.setDefaultUseCache(false);
       ResourceManager.setResourceManagerCallbacks(this);
       // Raised before any download exists, so code that checks the flag treats startup as still
       // loading until onResourcesLoaded or a failure clears it.
       ApplicationHelper.resourceDownloadInProgress = true;

       // Connectivity probe: it opens a TCP socket to a fixed external host on port 80 off the
       // main thread.
       new AsyncTask<Void, Void, Boolean>() {

           @Override
           protected Boolean doInBackground(Void... params) {
               // Starts true and becomes false on any exception (host not resolved, connection
               // refused, timeout), so a true result means the host was reachable.
               boolean noNetworkFound = true;
               Socket s = null;
               try {
                   s = new Socket("www.google.com", 80);
                   // setSoTimeout limits only reads; the connect call before it uses the
                   // platform's default connect timeout.
                   s.setSoTimeout(60000);
                   s.getInputStream();
                   s.close();
               } catch (Exception e1) {
                   noNetworkFound = false;
               }
               return noNetworkFound;
           }

           // Runs on the UI thread. Only a failed probe touches the flags; a successful one leaves
           // resourceDownloadInProgress raised for the download task to clear.
           protected void onPostExecute(Boolean noNetworkFound) {
               if (!noNetworkFound) {
                   AppLogger.d(TAG, "showNoConnectionDialog() ");
                   noInternetConnection = true;
                   ApplicationHelper.resourceDownloadErroredOut = true;
                   ApplicationHelper.resourceDownloadInProgress = false;
               }

           };
       }.execute();

        Fabric.with(getApplicationContext(), new Crashlytics());
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public void setSelectedTabIndex(int selectedTabIndex) {
        this.selectedTabIndex = selectedTabIndex;
    }

    public int getDefaultTabCount() {
        return defaultTabCount;
    }

    public void setDefaultTabCount(int defaultTabCount) {
        this.defaultTabCount = defaultTabCount;
    }

    public boolean isHasShownMessage() {
        return hasShownMessage;
    }

    public void setHasShownMessage(boolean hasShownMessage) {
        this.hasShownMessage = hasShownMessage;
    }

    /**
     * <p>Must be called on a background thread!</p>
     *
     * Downloads resources file and stores it as a static reference for later use
     *
     * @throws Exception
     */
    private void loadResources() throws Exception {

            // Raised again because this runs from DownloadResourcesAsyncTask, possibly long after
            // onCreate.
            ApplicationHelper.resourceDownloadInProgress = true;
             // Downloading and caching must both finish before the
             // ResourceManager.getResourceString lookups below can see the new values.
             ResourceManagementFile resourceManagementFile = ResourceManager.downloadResourceFile(this);
             ResourceManager.cacheResources(this, resourceManagementFile);

            setUpPlayAuthAPIEnvironment(resourceManagementFile);

        // The install event is sent only when the "TapadEnabled" resource equals "true" ignoring
        // case and the install flag from onCreate is still set.
        if(ResourceManager.getResourceString(ApplicationHelper.this, "TapadEnabled") != null) {
            if (ResourceManager.getResourceString(ApplicationHelper.this, "TapadEnabled").equalsIgnoreCase("true")) {
                if (mTapadPrefs.getBoolean("install", false)) {

                    AppLogger.i(TAG,"Sending Tapad Install event");

                    Tracking.init(this);

                    Tracking.get().onEvent("install");
                }
            }
        }
        // Reset whether or not the event was sent, so only the first resource load after a fresh
        // install can ever send it.
        mTapadPrefs.edit().putBoolean("install", false).commit();

            // API endpoints come from the resource file, so any request built before this point
            // uses whatever URL was set earlier.
            D3ApiHttpRequest.setUrlFromResourceManager(
                        ResourceManager.getResourceString(this, "d3ApiHttpRequestUrl"));
            FeedbackHttpRequest.setFeedbackUrlFromResourceManager(
                                ResourceManager.getResourceString(this, "feedbackHttpRequestUrl" ) );

         // The order is to clear the cached strings, cache the local strings, then start the
         // external parser, so the local text is always present as a fallback.
         TextUtils textUtils = new TextUtils(this);

            // Clear cached strings, ensuring all strings are displayed in their
            // local language, if they don't have an external translation download
            // fallback
            textUtils.clearStrings(getApplicationContext());
            AppLogger.i(TAG,"Loading local strings file ");

         // Load local strings file
         textUtils.cacheStringResources(getApplicationContext());

         // Get the external strings file URL
            String stringsUrl = ResourceManager.getResourceString(this,
                        "stringsUrl");

         // The parser is only constructed here, and no reference to it is kept.
         if (stringsUrl != null) {
             AppLogger.i(TAG,"Loading external strings file. ");
             new ResourceStringsFileParser(this, stringsUrl, textUtils);
         } else {
                // Throwing here skips onResourcesLoaded; DownloadResourcesAsyncTask catches it as
                // an IOException and sets resourceDownloadStringsIOErroredOut.
                throw new IOException("stringsUrl is null , Error downloading external string file");
            }

            // Reached only when the resource file and strings URL were both available.
            onResourcesLoaded();
        }

    /**
     * Scans the resource items for the first key equal to "MessagingAPIEnvironment", ignoring
     * case, and uses its value as the play-auth host. If no such key exists, the current host is
     * kept.
     */
    private void setUpPlayAuthAPIEnvironment(ResourceManagementFile resourceManagementFile) {
        ResourceFileItem[] resources = resourceManagementFile.getResources();
        String authAPIEnvironment = null;
        for (ResourceFileItem item : resources) {
            if (item.getKey().equalsIgnoreCase("MessagingAPIEnvironment")) {
                authAPIEnvironment = item.getValue();
                break;
            }
        }
        if (authAPIEnvironment != null) AppConfig.getInstance().setPlayAuthHost(authAPIEnvironment);
    }

    /**
     *
     * Called on startup, but after the resource file has processed the strings file and everything, but possibly before the strings file is completely
     * loaded
     */
    private void onResourcesLoaded() {

        // Starts an asynchronous fetch, so the affiliate lists may still be null when this method
        // returns.
        this.getAffiliates();
        // Clearing first keeps repeated resource loads from stacking duplicate reporting managers.
        ReportingManagerFactory.getInstance().clearReportingManagers();
        ReportingManagerFactory.getInstance().addReportingManager(new ClientLogReportingManager(D3ApiHttpRequest.getProvider(Providers.getProvider())));
        ReportingManagerFactory.getInstance().addReportingManager(new LogReportingManager());

        //Create the AdobePass signature
        signatureGenerator = new SignatureGenerator(new SigningCredential(getResources().openRawResource(R.raw.adobepass), "adobepass"));

        imageCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();

        AppLogger.d(TAG, "Toolkit.getInstance().isCastEnabled() " + Toolkit.getInstance().isCastEnabled());

        // Cast setup runs only when Toolkit reports cast as enabled.
        if(Toolkit.getInstance().isCastEnabled()) {
            initializeSecondScreen();
        }

        // Cleared last, so the flag stays raised until every step above has run.
        resourceDownloadInProgress = false;


        AppLogger.i(TAG,"Proper Startup Initalization");

    }

    @Override
    public void onLowMemory() {
        AppLogger.w(TAG,"Hitting Low Memory !!!!!!!!!! ");
        super.onLowMemory();

    }

    @Override
    public void onTerminate() {
        Toolkit.destroy();
        super.onTerminate();
    }

    /**
     * Check whether user is logged in or not with adobe authentication
     * @return isLogin
     */
    public boolean isLoginCheck() {
        // Reads the stored flag only, without checking it against the stored user security as
        // isLogin does.
        boolean isLogin = false;
        try {
            SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            isLogin = mPrefs.getBoolean("isLogin", false);
        } catch (Exception e) {
            AppLogger.e(TAG,"isLogin() " , e);
        }

        return isLogin;
    }

    /**
     * Check whether user is logged in or not with adobe authentication
     * @return isLogin
     */
    public boolean isLogin() {
        boolean isLogin = false;
        try {
            SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            isLogin = mPrefs.getBoolean("isLogin", false);
        } catch (Exception e) {
            AppLogger.e(TAG,"isLogin() " , e);
        }
        // When the flag says logged in but nothing is cached yet, security is restored from
        // storage. If that restore yields an empty short-lived password, login is reset to false
        // and false is returned. When a cached object already exists, this check is skipped.
        if(isLogin && cachedUserSecurity == null) {
            cachedUserSecurity = new UserSecurity();
            cachedUserSecurity.restoreUserSecurity(this.getApplicationContext());

            //if isLogin is set to true but cached security is empty
            if( cachedUserSecurity.getShortLivedPassword().isEmpty() ) {
                AppLogger.d(TAG, "Setting login = false and setLogin(false);");
                setLogin(false);
                return false;
            }

        }


        return isLogin;
    }

    public void clearCachedUserSecurity() {
        // Writes a cleared UserSecurity to storage, then drops the static reference so the next
        // isLogin or authorization check restores from the now-empty store.
        AppLogger.w(TAG,"Clearing out the cached user security");
        cachedUserSecurity = new UserSecurity();
        cachedUserSecurity.clearUserSecurity();
        cachedUserSecurity.storeUserSecurity(this.getApplicationContext());

        cachedUserSecurity = null;
    }


    /**
     * Logging out clears the stored user security before the flag is written; a failure in either
     * step is only logged, leaving the flag unchanged.
     */
    public void setLogin(boolean isLogin) {
        try {

            if(!isLogin) {
                AppLogger.d(TAG,"LOGOUT...");
                cachedUserSecurity = new UserSecurity();
                cachedUserSecurity.clearUserSecurity();
                cachedUserSecurity.storeUserSecurity(this.getApplicationContext());
                cachedUserSecurity = null;
            }

            SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("isLogin", isLogin);
            ed.commit();
            AppLogger.d(TAG,"setLogin commit successfull isLogin="+isLogin);
        } catch (Exception e) {
            AppLogger.e(TAG,"setLogin commit failed isLogin="+isLogin,e);
        }
    }

    /**
     * Synchronized so concurrent callers cannot interleave writes to authorizationAsyncTask. Each
     * call starts a new task and replaces the stored reference, which is the one
     * displayProviderDialog inspects.
     */
    public synchronized  AuthorizationAsyncTask isAuthorized(Activity activity,  String rating, String title,  String altContentId, boolean isEpisode, AuthorizationCheckCallBack authorizationCheckCallBack) {
        AppLogger.i(TAG,"checking if user isAuthorized");

        authorizationAsyncTask = (AuthorizationAsyncTask)  new AuthorizationAsyncTask(activity, rating, title, altContentId, isEpisode, authorizationCheckCallBack).execute();
        return authorizationAsyncTask;

    }

    public int getNetworkPreference() {
        // Returns WIFI_OR_3G (0) when nothing has been stored.
        SharedPreferences prefs = this.getSharedPreferences(SETTINGS_PREFS_NAME, MODE_PRIVATE);
        return prefs.getInt("3g_or_wifi", WIFI_OR_3G);
    }

    public boolean showCellularWarning() {
        // True only when the stored value is 1; the default 0 means no warning.
        SharedPreferences prefs = this.getSharedPreferences(SETTINGS_PREFS_NAME, MODE_PRIVATE);
        return prefs.getInt("3g_playback_warning", WIFI_OR_3G) == 1;
    }

    public boolean isFirsttimeUser() {
        // Defaults to true until setFirsttimeUser(false) has been committed.
        SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME_WIZARD, MODE_PRIVATE);
        AppLogger.i(TAG,"isFirsttimeUser : "+mPrefs.getBoolean("FIRST_TIME_USER", true));
        return mPrefs.getBoolean("FIRST_TIME_USER", true);
    }

    public void setFirsttimeUser(boolean isfirsttime) {
        try{
            SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME_WIZARD, MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("FIRST_TIME_USER", isfirsttime);
            ed.commit();
            AppLogger.d(TAG,"setFirsttimeUser commit successfull  "+isfirsttime);

        }catch(Exception  e){
            AppLogger.e(TAG,"setFirsttimeUser : Exception",e);
        }
    }

    /**
     * A non-null affiliate stores its id and updates the reporting affiliate name. A null
     * affiliate clears the whole auth_view file, including the isLogin flag.
     */
    public void persistAffiliate(MvpdAffiliate mvpd) {
        SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        if (mvpd == null) {
            ed.clear();
            AppLogger.d(TAG,"clear affiliate");
        } else {
            ed.putString(AFFILIATE_ID, mvpd.getId());
            ReportingEventHelper.setAffliate(mvpd.getMvpdName());
        }

        ed.commit();
    }

    public MvpdAffiliate restoreAffiliate() {
        SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        MvpdAffiliate retMvpdAffiliate = null;
        // Prefers the stored affiliate id; with none stored, falls back to autoLoginMvpdID. Each
        // call also updates the reporting affiliate, passing null when nothing matches.
        if(mPrefs.getString(AFFILIATE_ID, null)==null){
            retMvpdAffiliate =  findAffiliate(autoLoginMvpdID);
        } else {
            retMvpdAffiliate =  findAffiliate(mPrefs.getString(AFFILIATE_ID, null));
        }

        if (retMvpdAffiliate!= null) {
            ReportingEventHelper.setAffliate(retMvpdAffiliate.getMvpdName());
        } else {
            ReportingEventHelper.setAffliate(null);
        }

        return retMvpdAffiliate;
    }

    /**
     * Linear search by exact id; the first match wins. It returns null when the id is null, when
     * the affiliate list has not been loaded, or when no affiliate matches.
     */
    public MvpdAffiliate findAffiliate(String mvpdID) {
        MvpdAffiliate foundMvpd = null;
        ArrayList<MvpdAffiliate> affiliates = AppConfig.getInstance().getAffiliates();
        if (mvpdID != null && affiliates != null) {
            for (MvpdAffiliate mvpd : affiliates) {
                if (mvpd.getId().equals(mvpdID)) {
                    foundMvpd = mvpd;
                    break;
                }
            }
        }
        return foundMvpd;
    }

    public boolean isAffiliateMvpdsNull(){
        return AppConfig.getInstance().getAffiliates() == null;
    }

    /**
     * False when no affiliate can be restored; otherwise the restored affiliate's isMediaAuthZ
     * value.
     */
    public boolean isMediaAuthZRequired() {
        return restoreAffiliate()!=null ?restoreAffiliate().isMediaAuthZ(): false ;
    }

    //Retrieves the affiliates on a background task each time this is called
    private void getAffiliates() {
        URL affiliatesURL = null;

        String provider = Providers.getProvider();
        // Both lookups take their resource keys from string resources, so the keys can differ per
        // build.
        final String adobeSpURL = ResourceManager.getResourceString(this, TextUtils.getString(this, R.string.adobePassServer));

        try {
            affiliatesURL = new URL(ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.affiliates_xml_pref)));
        } catch (MalformedURLException e) {
            AppLogger.e(TAG,"Exception getting affiliates",e);
        }

        new AffiliateTask(provider, adobeSpURL, affiliatesURL).execute();

    }

    /**
     * Holds the lookup arguments captured on the caller's thread and does the network retrieval in
     * doInBackground.
     */
    private class AffiliateTask extends AsyncTask<Void, Void, Void> {

        private String provider;
        private String adobeSpURL;
        private URL affiliatesURL;

        public AffiliateTask( String provider, String adobeSpURL, URL affiliatesURL) {
            this.provider = provider;
            this.adobeSpURL = adobeSpURL;
            this.affiliatesURL = affiliatesURL;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The full list goes into AppConfig before the primary subset is derived from it,
                // since setPrimaryAffiliates reads it back from there.
                ArrayList<MvpdAffiliate> affiliates = MvpdAffiliateRetriever.retrieveAffiliates(provider, adobeSpURL, affiliatesURL);
                AppConfig.getInstance().setAffiliates(affiliates);

                //Now also create the primary affiliates list
                setPrimaryAffiliates();
            }
            catch(Exception e){
                AppLogger.println("ApplicationHelper " + e.getMessage());
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Keeps the affiliates whose isPrimary is true, in their original order. With no list loaded,
     * the field becomes an empty list rather than null.
     */
    private void setPrimaryAffiliates() {
        ArrayList<MvpdAffiliate> primaryList = new ArrayList<>();
        ArrayList<MvpdAffiliate> affiliates = AppConfig.getInstance().getAffiliates();
        if (affiliates != null) {
            for (MvpdAffiliate affiliate : affiliates) {
                if (affiliate.isPrimary()) primaryList.add(affiliate);
            }
        }
        primaryAffiliates = primaryList;
    }

    private ArrayList<MvpdAffiliate> getPrimaryAffiliates() {
        return primaryAffiliates;
    }

    /**
     * Null until the first AffiliateTask has completed successfully.
     */
    public ArrayList<MvpdAffiliate> getAffiliatesForGridView() {
        return getPrimaryAffiliates();
    }


    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void registerAppSharedPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener fires for writes to auth_view, which includes setLogin, persistAffiliate
        // and the clear done by persistAffiliate(null).
        SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static String getCurrentDateString(){
        return ApiParsingUtils.dateToString(new Date());
    }

    /**
     * The update checks below compare against this method, so they all use the current wall-clock
     * time.
     */
    public static Date getCurrentDate(){
        return new Date();
    }


    public void setParentalControls(List<ParentalControl> mMovieControls,
            List<ParentalControl> mTvControls) {
        this.mMovieControls = mMovieControls;
        this.mTvControls = mTvControls;
        // Stamping the date here makes isParentalControlsUpdateNeeded report false for the next 60
        // minutes.
        setParentalControlsUpdateDate(getCurrentDate());
    }

    public List<ParentalControl> getMovieParentalControls() {
        return mMovieControls;
    }

    public List<ParentalControl> getTvParentalControls() {
        return mTvControls;
    }

    private static UserSecurity cachedUserSecurity;

    public void setCachedUserSecurity(UserSecurity userSecurity) {
        if( userSecurity == null ) {
            AppLogger.w(TAG," User security is null.");
        }
        ApplicationHelper.cachedUserSecurity = userSecurity;
    }

    public UserSecurity getCachedUserSecurity() {
        return cachedUserSecurity;
    }

    /**
     * True when there is no update date yet, when the restored affiliate has
     * isObtainAllowedRatings set, or when both control lists are null. Otherwise it is true only
     * after 60 minutes have passed. Example: updated at 10:00, a call at 10:30 returns false and a
     * call at 11:01 returns true.
     */
    public boolean isParentalControlsUpdateNeeded(){
        boolean isUpdateNeeded = true;
        if(parentalControlsUpdateDate != null){
            MvpdAffiliate affiliate = restoreAffiliate();
            if(affiliate == null || !affiliate.isObtainAllowedRatings()){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parentalControlsUpdateDate);
                calendar.add(Calendar.MINUTE, UPDATE_INTERVAL_MIN_PARENTAL_CONTROLS);
                if(mMovieControls != null || mTvControls != null){
                    isUpdateNeeded =  getCurrentDate().after(calendar.getTime());
                }
            }
        }
        return isUpdateNeeded;
    }

    public void setParentalControlsUpdateDate(Date parentalControlsUpdateDate) {
        this.parentalControlsUpdateDate = parentalControlsUpdateDate;
    }

    public boolean isAuthZUpdateNeeded(){
        boolean isUpdateNeeded = true;
        // No cached security, or a non-Adobe Pass login, means there is no authorization to
        // refresh.
        if(cachedUserSecurity == null || !cachedUserSecurity.isAdobePass()) return false;
        // Always true when no authorization date exists or when media-level authorization is
        // required, because media checks are done per title.
        if(authZUpdateDate != null && !isMediaAuthZRequired()){
            // A resource value overrides the static interval and stays in effect for later calls.
            // A non-numeric value makes Integer.parseInt throw NumberFormatException out of this
            // method. Example: "30" with authorization at 10:00 gives false at 10:20 and true at
            // 10:31.
            if(TextUtils.getString(this, R.string.authZUpdateIntervalInMinutes)!=null) {
                String min = ResourceManager.getResourceString(this, TextUtils.getString(this, R.string.authZUpdateIntervalInMinutes));
                if (min != null) {
                    UPDATE_INTERVAL_MIN_AUTH_Z = Integer.parseInt(min.trim());
                }
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(authZUpdateDate);
            calendar.add(Calendar.MINUTE, UPDATE_INTERVAL_MIN_AUTH_Z);
            isUpdateNeeded =  getCurrentDate().after(calendar.getTime());
        }
        return isUpdateNeeded;
    }

    public void setAuthZUpdateDate(Date authZUpdateDate) {
        this.authZUpdateDate = authZUpdateDate;
    }

    /**
     * Shared by AuthorizationAsyncTask, which creates it with count 2, and by the Adobe Pass
     * callbacks, which count it down.
     */
    private static CountDownLatch latch;

    /**
     * Blocks the calling thread for up to 4 seconds when a network check is needed. It returns
     * true when no catalog date exists, false while the interval has not elapsed, and otherwise
     * true unless the server answers 304 Not Modified within the wait.
     */
    public boolean isCatalogUpdateNeeded() {

        boolean isUpdateNeeded = true;
        // This local latch shadows the countDownLatch field, so the catalog check does not
        // interfere with the logout wait.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
               if (catalogUpdateDate != null) {
                   Calendar calendar = Calendar.getInstance();
                   calendar.setTime(catalogUpdateDate);

                   if(TextUtils.getString(this, R.string.catalogUpdateIntervalInHours)!=null) {
                       String hours = ResourceManager.getResourceString(this, TextUtils.getString(this, R.string.catalogUpdateIntervalInHours));
                       if (hours != null) {
                           // The resource is in hours and is converted to minutes. Example: "2"
                           // becomes 120, so a catalog dated 09:00 is checked again only after
                           // 11:00.
                           UPDATE_INTERVAL_MIN_CATALOG_UPDATE = Integer.parseInt(hours.trim()) * 60;
                       }
                   }

                   calendar.add(Calendar.MINUTE, UPDATE_INTERVAL_MIN_CATALOG_UPDATE);
                   // Reset before each request so that only a 304 from this request can mark the
                   // catalog as up to date.
                   isCatalogUptoDate = false;

                   // The request object is built even when the interval has not elapsed; only the
                   // branch below sends it.
                   CatalogHttpRequest catalogHttpRequest = new CatalogHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new D3ApiHttpRequest.D3ApiHttpRequestCallbacks() {
                               @Override
                               public void onRequestSuccess(BufferedReader reader, HashMap<String, String> headers, int responseCode) {
                                    AppLogger.d(TAG, "Response Code == "+responseCode);

                                   // A 304 means nothing changed since the If-Modified-Since date.
                                   // Any other success code, or a failure, leaves
                                   // isCatalogUptoDate false, so an update is reported.
                                   if(responseCode == 304) {
                                       isCatalogUptoDate = true;
                                   }

                                   countDownLatch.countDown();
                               }

                       @Override
                       public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode responseCode, D3APIError error) {
                           countDownLatch.countDown();
                       }
                   });

                   if (getCurrentDate().after(calendar.getTime())) {
                           AppLogger.d(TAG, "Applicationhelper catalogHttpRequest.retrieveCatalog ");

                       // A "PrefabCatalog" resource, when present, overrides the default catalog
                       // URL. Both paths send the stored modified-since date.
                       String prefabCatalogURL = ResourceManager.getResourceString(getApplicationContext(), "PrefabCatalog");

                           if (prefabCatalogURL != null) {
                                   catalogHttpRequest.retrieveCatalog(prefabCatalogURL, ApiParsingUtils.retreiveIsModifiedSinceDate(this));
                               } else {
                                   catalogHttpRequest.retrieveCatalog(ApiParsingUtils.retreiveIsModifiedSinceDate(this));
                               }
                       try {
                               // If no response arrives within 4 seconds, the check goes ahead
                               // with isCatalogUptoDate still false, so a slow server makes this
                               // return true.
                               countDownLatch.await(4, TimeUnit.SECONDS);
                           } catch (InterruptedException e) {
                               e.printStackTrace();
                               AppLogger.w(TAG,"Latch for checking catalog update was interrupted.");
                           }
                           AppLogger.d(TAG,"isCatalogUpdateNeeded returning "+ !isCatalogUptoDate);
                           isUpdateNeeded = !isCatalogUptoDate;
                       } else {
                           AppLogger.d(TAG, "isCatalogUpdateNeeded returning false");
                           isUpdateNeeded = false;
                       }


               }

        return isUpdateNeeded;
    }

    public void setCatalogUpdateDate(Date catalogUpdateDate) {
        AppLogger.d(TAG, "setCatalogUpdateDate called by something and Date is "+catalogUpdateDate);
        this.catalogUpdateDate = catalogUpdateDate;
    }

    public boolean hasCatalog() {
        // False when the marker was never written.
        SharedPreferences mPrefs = getSharedPreferences(CATALOG_LOAD_MARKER_FILE, MODE_PRIVATE);
        boolean marker = false;
        AppLogger.d(TAG,"mPrefs " + mPrefs);

        if(mPrefs!=null){
            marker = mPrefs.getBoolean(MARKER, false);
        }
        return marker;
    }

    public void setCatalogUpdateMarker(final boolean marker) {
        SharedPreferences mPrefs = getSharedPreferences(CATALOG_LOAD_MARKER_FILE, MODE_PRIVATE);
        AppLogger.d(TAG,"mPrefs " + mPrefs);

        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean(MARKER, marker);
        ed.commit();
    }

    public static void adjustLayoutforDeviceType(Activity activity) {
        // Small and normal screens are locked to landscape for the two player activities and to
        // portrait for all others, and both go fullscreen. Large screens go fullscreen unless
        // isNook matches, and xlarge screens are left as they are.
        if (isNormalScreen(activity) || isSmallScreen(activity)) {
            if (activity instanceof MediaPlayerActivity
                    || activity instanceof LandscapeMediaPlayerActivity) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            AppLogger.d(TAG, "isNormalScreen(activity) || isSmallScreen(activity)"
                    + (isNormalScreen(activity) || isSmallScreen(activity)));
        }

        if (isLargeScreen(activity)) {
            if (!isNook()) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            AppLogger.d(TAG, "isLargeScreen(this)" + isLargeScreen(activity));

        }

        // XLarge screen devices are not adjusted.

    }

    /**
     * Unlike the Activity overloads below, this reads the application-wide Configuration through
     * Kit, masking the size bits of screenLayout.
     */
    public static boolean isSmallOrNormal()
    {
        Configuration config = Kit.getAppContext().getResources().getConfiguration();
        return (config.screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
                ==Configuration.SCREENLAYOUT_SIZE_NORMAL
                ||(config.screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
                ==Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isXLargeScreen()
    {
        Configuration config =Kit.getAppContext().getResources().getConfiguration();
        return (config.screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
                ==Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isSmallScreen(Activity activity)
    {
        return ScreenUtils.isSmallScreen(activity);
    }

    public static boolean isNormalScreen(Activity activity)
    {
        return ScreenUtils.isNormalScreen(activity);
    }

    public static boolean isLargeScreen(Activity activity)
    {
        return ScreenUtils.isLargeScreen(activity);
    }

    public static boolean isXLargeScreen(Activity activity)
    {
        return ScreenUtils.isXLargeScreen(activity);
    }

    /**
     * True when the application info has FLAG_LARGE_HEAP set. The memory values are only logged,
     * and any Throwable leads to false.
     */
    @TargetApi(11)
    public static boolean largeHeapRequested(Context context){
        AppLogger.d(TAG, "called largeHeapRequested");

        Context applicationContext = context.getApplicationContext();

        try{
            ApplicationInfo mAInfo = applicationContext.getApplicationInfo();
            AppLogger.d(TAG, "called largeHeapRequested Runtime.getRuntime().maxMemory() "+Runtime.getRuntime().maxMemory());
            ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            AppLogger.d(TAG, "called largeHeapRequested activityManager.getMemoryClass() "+activityManager.getMemoryClass());
            // Parses the legacy string SDK field; getLargeMemoryClass is called only from API 11
            // on, where it exists.
            int buidVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
            AppLogger.d(TAG, "called largeHeapRequested buidVersion "+buidVersion);
            if(buidVersion>=11){
                AppLogger.d(TAG, "called largeHeapRequested activityManager.getLargeMemoryClass() "+activityManager.getLargeMemoryClass());
            }
            int flag = mAInfo.flags;
            // The &= masks a local copy of the flags, so it leaves mAInfo unchanged.
            if((flag &= ApplicationInfo.FLAG_LARGE_HEAP ) != 0){
                return true;
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }


        return false;
    }

    public static SignatureGenerator getSignatureGenerator()
    {
        return signatureGenerator;
    }

    /**
     * Device Type Methods
     */
    public static boolean isNook() {
        // The device checks below match fixed substrings against android.os.Build fields using
        // case-sensitive contains; the first one checks PRODUCT in upper case and BRAND in lower
        // case.
        return (android.os.Build.PRODUCT.contains("NOOK")
                || android.os.Build.BRAND.contains("nook"));
    }

    public static boolean isNookHD() {
        return android.os.Build.MODEL.contains("BNTV400");
    }

    public static boolean isNookHDPlus() {
        return android.os.Build.MODEL.contains("BNTV600");
    }

    public static boolean isKindle() {
        return (android.os.Build.MANUFACTURER.contains("Amazon")
                && android.os.Build.MODEL.contains("KFOT"));
    }

    public static boolean isKindleHD7() {
        return (android.os.Build.MANUFACTURER.contains("Amazon")
                && android.os.Build.MODEL.contains("KFTT"));
    }

    public static boolean isKindleHD8() {
        return (android.os.Build.MANUFACTURER.contains("Amazon")
                && (android.os.Build.MODEL.contains("KFJWI") || android.os.Build.MODEL.contains("KFJWA")));
    }

    public static String getImageCacheDir() {
        return imageCacheDir;
    }

    public static int getMemImageCacheSize() {
        return imageMemCacheSize;
    }

    /**
     * Logout user with message Dialog. It will revoke existing MVPD authorization for the device.
     *
     * @param activity
     *            Activity class which invoking this method.
     */
    public synchronized void logoutUser(Activity activity) {
        // Logs out and shows the error dialog with the unregistered-device message.
        logoutUser(activity, true);
    }

    public synchronized void logoutUser(Activity activity, boolean showDialog) {
        logoutUser(activity, showDialog, TextUtils.getString(
                activity,R.string.unregdev_error_srvmsg));
        // The playlist info and tab index are reset only after logoutUser has returned, which
        // happens once the logout latch has been released.
        AppConfig.getInstance().clearPlayListInfo();
        setSelectedTabIndex(0);
    }

    /**
     * Synchronized with the other logout overloads and with isAuthorized. It registers this object
     * for Adobe Pass callbacks and runs the logout on a worker thread, while the calling thread
     * waits for the latch. It then notifies the login listener and, when hasGenericErrorMsg is
     * true, shows an error dialog.
     */
    public synchronized void logoutUser(final Activity activity, final boolean hasGenericErrorMsg , final String errorMessage) {
        MixpanelHelper.getHelperInstance().send(MixpanelReporting.Event.logged_out);
        final AdobePassManager mAdobePassManager = AdobePassManager.getInstance(getApplicationContext());
        mAdobePassManager.setCallback(this);
        try {
            AppLogger.d(TAG, activity.getClass().toString() + "has called method logoutUser in ApplicationHelper");
                // Stored before logout starts because navigateToUrl, which can arrive during the
                // logout, posts work to this Activity.
                invokingActivity = activity;

            if(activity instanceof MovieInfoActivity) {
                ((MovieInfoActivity)activity).stopPlaybackAndResetUI();
            }

            // A new latch for each call; navigateToUrl may count it down before the worker thread
            // does.
            countDownLatch = new CountDownLatch(1);
            new Thread() {
                public void run() {
                    // Local state is cleared before the Adobe Pass logout runs, so the app is
                    // logged out locally even if that call fails. persistAffiliate(null) also
                    // clears the auth_view file.
                    WizardActivity.isLoggedOut = true;
                    setLogin(false);
                    persistAffiliate(null);
                    AppLogger.d(TAG, "calling mAdobePassManager.logout()");

                    mAdobePassManager.logout();
                    countDownLatch.countDown();
                    AppLogger.d(TAG, "finished mAdobePassManager.logout()");
                };
            }.start();
            // Waits without a timeout, so this thread stays blocked until the worker or
            // navigateToUrl counts down.
            countDownLatch.await();
            this.notifyLogout();

        } catch (Exception e) {
            AppLogger.e(TAG, "Exception in logout method");
            // Counting down here releases the latch for the worker thread's later countDown, which
            // then has no effect.
            countDownLatch.countDown();
            e.printStackTrace();
        }

        if (hasGenericErrorMsg) {
            final View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
                    // Application context, not on an Activity.
                    Intent i = new Intent(invokingActivity, HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            };
            // Callers include network callbacks; the dialog must be made on the UI thread.
            invokingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageBox messageBox = new MessageBox(invokingActivity);
                    messageBox.show(TextUtils.getString(invokingActivity, R.string.server_error), errorMessage, TextUtils.getString(ApplicationHelper.this, R.string.btn_close), closeListener, null);
                }
            });
        }

    }

    /**
     * Adobe Pass callback that supplies the logout page URL. It releases the logout latch first,
     * then loads the page in a new WebView on the invoking Activity's UI thread.
     */
    @Override
    public void navigateToUrl(final String url) {

        AppLogger.d(TAG, "Applicationhelper navigateToUrl Logout ");
        // Null only when no logoutUser call has happened yet.
        if(countDownLatch!=null){
        countDownLatch.countDown();}
        AppLogger.d(TAG, "navigateToUrl countDownLatch.countDown()");

        invokingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView has to be created on the UI thread, which is why this work is posted.
                // Each call replaces the previous logoutWebView.
                logoutWebView = new WebView(getApplicationContext());

                // clear cookie
                CookieManager cookieManager = CookieManager.getInstance();
                // Clearing every cookie before the logout page loads also drops all other WebView
                // sessions in the app.
                cookieManager.removeAllCookie();
                logoutWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        AppLogger.d(TAG, "Loading URL: " + url);

                        // A match with the decoded redirect URL is only logged; returning false
                        // lets the WebView load every URL itself.
                        if (url.equals(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL))) {
                            AppLogger.d(TAG, "Logout successful.");
                        }
                        return false;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        AppLogger.d(TAG, "Cancelling load on SSL certificate error.");
                        // cancel() stops any page with a certificate error from loading.
                        handler.cancel();
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        AppLogger.d(TAG, description);
                        AppLogger.d(TAG, failingUrl);

                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        AppLogger.d(TAG, "Page started: " + url);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        AppLogger.d(TAG, "Page loaded: " + url);
                        super.onPageFinished(view, url);
                    }
                });

                WebSettings browserSettings = logoutWebView.getSettings();
                browserSettings.setJavaScriptEnabled(true);
                browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                logoutWebView.loadUrl(url);
            }
        });
    }

    /**
     * While an authorization task is running, this callback is treated as a sign that the user is
     * no longer authenticated. It clears the authorization date, marks the task autoLoggedOut and
     * counts the latch down once.
     */
    @Override
    public void displayProviderDialog(ArrayList<Mvpd> specifiedMvpd) {
        AppLogger.d(TAG,"displayProviderDialog callback");
        if (authorizationAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            setAuthZUpdateDate(null);
            isAuthorized = false;
            authorizationAsyncTask.autoLoggedOut = true;
            if (latch != null)
                latch.countDown();
        }
    }

    @Override
    public void requestorStatusUpdate(boolean statusCode) {
        AppLogger.d(TAG, "Applicationhelper requestorStatusUpdate EMPTY");
    }

    @Override
    public void providerStatusUpdate(boolean success) {
        AppLogger.d(TAG, "Applicationhelper providerStatusUpdate EMPTY");
    }

    /**
     * On success, the date is stamped and the latch is counted down twice, here and again at the
     * end, which releases the count-2 latch from AuthorizationAsyncTask at once. On failure, it is
     * counted down only once, so the waiting task returns when another count-down arrives or after
     * its 10-second timeout.
     */
    @Override
    public void authorizationStatusUpdate(boolean isAuthorized, String details,
            String requestor) {
        AppLogger.d(TAG, "And the users authorizationStatusUpdate  is " + isAuthorized);
        if(isAuthorized) {
            setAuthZUpdateDate(new Date());
            ApplicationHelper.isAuthorized = true;
            if (latch != null)
                latch.countDown();

        } else {
            setAuthZUpdateDate(null);

            ApplicationHelper.isAuthorized = false;
            MVPD_RATING_NOT_ALLOWED_ERROR = null;
            // The details become the rating error passed back for media-level checks.
            MVPD_RATING_NOT_ALLOWED_ERROR = details;
        }
        if (latch != null)
            latch.countDown();
    }

    @Override
    public void authenticationStatusUpdate(boolean statusCode, String tempOnly) {
        AppLogger.d(TAG, "Applicationhelper authenticationStatusUpdate EMPTY ");
    }

    /**
     * The result is handled by the static updateMetaDataResult.
     */
    @Override
    public void metaDataResultUpdate(Object result) {
        updateMetaDataResult(result);
    }

    @Override
    public void setAutoLoginMVPD(String mvpd) {
        autoLoginMvpdID = mvpd;
        // An id that matches no loaded affiliate reaches persistAffiliate as null, which clears
        // the auth_view file. The cached security gets the id only if it has already been
        // restored.
        persistAffiliate(findAffiliate(mvpd));
        if (cachedUserSecurity != null) {
            cachedUserSecurity.setMvpdid(mvpd);
            AppLogger.d(TAG, "AutoLogin MVPD ID set to " + mvpd);
        }
    }

    /**
     * Reported as mvpdRatingError when an authorization check ended because displayProviderDialog
     * was called.
     */
    public static String NOT_AUTHENTICATED = "NOT_AUTHENTICATED";
    /**
     * Only Map results are read; non-Map or null results leave the fields unchanged. Missing keys
     * set the fields to null, and a non-String value causes a ClassCastException.
     */
    public static void updateMetaDataResult(Object result) {
        if (result != null && result instanceof Map<?, ?>) {
            Map map = (Map<?, ?>) result;
            MAX_MPAA = (String) map.get(ApplicationHelper.MPAA_KEY);
            MAX_TV = (String) map.get(ApplicationHelper.TV_RATING_KEY);
            MVPD_PARENTALCONTROL_URL = (String) map.get(ApplicationHelper.URL_KEY);
        }
    }

    public String getDecodedServerMsg(D3APIError d3apiError) {
        String toast;
        // A null error gives an empty message. An error whose message equals the
        // unregistered-device string, ignoring case, gives that string, and every other error
        // gives the generic server error text.
        if (d3apiError == null) {
            AppLogger.e(TAG, "isLogoutRequired d3apiError is null");
            toast = "";
        } else if (TextUtils.getString(this, R.string.unregdev_error_srvmsg).equalsIgnoreCase(
                d3apiError.getMessage())) {
            toast = TextUtils.getString(this, R.string.unregdev_error_srvmsg);
        } else {
            toast = TextUtils.getString(this, R.string.server_error_message);
        }
        return toast;
    }

    /**
     * Uses the same case-insensitive match as getDecodedServerMsg, so only the unregistered-device
     * message requires a logout.
     */
    public boolean isLogoutRequired(D3APIError d3apiError) {
        boolean isLogout = false;
        if (d3apiError == null) {
            AppLogger.e(TAG, "isLogoutRequired d3apiError is null");
            isLogout = false;
        } else if (TextUtils.getString(this, R.string.unregdev_error_srvmsg).equalsIgnoreCase(
                d3apiError.getMessage())) {
            isLogout = true;
        }
        return isLogout;
    }

    public static void setCurrentScreen(String screen){
        mCurrentScreen = screen;
    }

    public static String getCurrentScreen(){
        return mCurrentScreen;
    }

    public static void setTextRegularCase(boolean regularCase){
        regularTextCase = regularCase;
    }

    public static void setButtonTextRegularCase(boolean regularButtonCase){
        regularButtonTextCase = regularButtonCase;
    }

    public static boolean isRegularTextCase(){
        return regularTextCase;
    }

    public static boolean isRegularButtonTextCase(){
        return regularButtonTextCase;
    }

    /**
     * Starts the teardown from the window's decor view, covering every view in the Activity.
     */
    public static void clearViews(Activity a)
    {
        View v = a.getWindow().getDecorView();
        clearViews(v);
    }

    public static void clearViews(Fragment f) {
        clearViews(f.getView());
    }

    /**
     * Depth-first teardown: it detaches drawable callbacks so drawables no longer reference their
     * views, clears backgrounds and images, and removes click listeners. Children are cleared
     * before their parent's views are removed. A null view, such as a Fragment without a view, is
     * ignored.
     */
    public static void clearViews(View v){
        if (v != null) {
            if (v.getBackground() != null) {
                v.getBackground().setCallback(null);
                v.setBackgroundDrawable(null);
            }

            if (v instanceof ImageView) {
                Drawable img = ((ImageView)v).getDrawable();
                if (img != null) img.setCallback(null);
                ((ImageView)v).setImageDrawable(null);
            }

            // AdapterView rejects setOnClickListener and removeAllViews with exceptions, so both
            // calls are skipped for it, and the remaining failures are swallowed.
            if (!(v instanceof AdapterView<?>))
            {
                try  {
                    v.setOnClickListener(null);
                } catch (UnsupportedOperationException e) { }
            }

            if (v instanceof ViewGroup) {
                final int count = ((ViewGroup)v).getChildCount();
                for (int i = 0; i < count; i++)
                    clearViews(((ViewGroup)v).getChildAt(i));

                if (!(v instanceof AdapterView<?>))
                {
                    try { ((ViewGroup)v).removeAllViews(); }
                    catch (UnsupportedOperationException | IllegalStateException e) { }
                }
            }
        }
    }

    public static void setCatalogLoaded(boolean loaded){
        bCatalogLoaded = loaded;
    }

    public static boolean isCatalogLoaded(){
        return bCatalogLoaded;
    }

    public synchronized void setShowCatalogRetryDialog(boolean value){
        showCatalogRetryDialog = value;
    }

    public synchronized boolean isShowCatalogRetryDialog(){
        return showCatalogRetryDialog;
    }

    public boolean isForcedSBR() {
        return forceSBR;
    }

    public void setForcedSBR(boolean aForceSBR) {
        forceSBR = aForceSBR;
    }

    @Override
    public void resourceDownloaded(String resourceId) {
    }

    @Override
    public void resourceDownloadFailed(String resourceId, Exception exception) {
    }



    public void setPlaybackAllowed(boolean flag){
        videoPlayAllowed = flag;
    }

    public boolean isPlaybackAllowed() {
        return videoPlayAllowed;
    }

    /**
     * Any device id not in prerollBlacklist is allowed, including null.
     */
    public boolean deviceSupportsPreroll(String deviceId) {

        return !prerollBlacklist.contains(deviceId);
    }


    /**
     * Synchronized so two callers cannot both start a task. A running task keeps going and reports
     * to the newest callback, replacing the earlier one, which is then never notified. A success
     * less than 10 minutes ago reports false at once, a pending task is executed, and otherwise a
     * new task is started.
     */
    public synchronized void downloadResources(final DownloadResourcesFinishCallback downloadResourcesFinishCallback) {
           AppLogger.i(TAG,"Calling DownloadResourcesAsyncTask downloadResources");

           if(applicationDownloadResourcesAsyncTask!=null && applicationDownloadResourcesAsyncTask.getStatus()==AsyncTask.Status.RUNNING){
               ((DownloadResourcesAsyncTask)applicationDownloadResourcesAsyncTask).setCallback(downloadResourcesFinishCallback);
           }else if(new Date().getTime() - lastResourceDownloadCheckTimeStamp < RESOURCEMANAGER_SPLASH_INTERVAL_CHECK){
               // Example: a successful download at 12:00 and a call at 12:05 give 300000 < 600000,
               // so this reports false. A call at 12:11 starts a new download.
               downloadResourcesFinishCallback.newResourcesDownloaded(false);
               AppLogger.d(TAG, "applicationDownloadResourcesAsyncTask already running or ran recently, returning false");
           } else if(applicationDownloadResourcesAsyncTask != null &&
                   (applicationDownloadResourcesAsyncTask == null || applicationDownloadResourcesAsyncTask!=null && applicationDownloadResourcesAsyncTask.getStatus()!=AsyncTask.Status.FINISHED) ){
               // Since a running task was handled above, this branch sees only a PENDING task,
               // which is executed here.
               if(applicationDownloadResourcesAsyncTask.getStatus()==AsyncTask.Status.PENDING){
                       applicationDownloadResourcesAsyncTask.execute();
               } else {
                   downloadResourcesFinishCallback.newResourcesDownloaded(false);
                   AppLogger.d(TAG, "applicationDownloadResourcesAsyncTask already running or ran recently, returning false");
               }
           } else {
               // Reached when no task exists or the last one has FINISHED; an AsyncTask cannot run
               // twice, so a fresh one is created.
               applicationDownloadResourcesAsyncTask = null;
               applicationDownloadResourcesAsyncTask = new DownloadResourcesAsyncTask(downloadResourcesFinishCallback).execute();
           }
   }

    /**
     * The single download task shared by downloadResources calls.
     */
    private AsyncTask<Void, Void, Boolean> applicationDownloadResourcesAsyncTask;

    /**
     * Receives true only when the resource file, strings and onResourcesLoaded all completed
     * without an exception.
     */
    public interface DownloadResourcesFinishCallback {
        void newResourcesDownloaded(boolean resourcesRetrieved);
    }



    public class DownloadResourcesAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private DownloadResourcesFinishCallback downloadResourcesFinishCallback;

        public DownloadResourcesAsyncTask(DownloadResourcesFinishCallback downloadResourcesFinishCallback){
            this.downloadResourcesFinishCallback = downloadResourcesFinishCallback;

        }

        /**
         * Replaces the callback of a task that is already running, so only the latest caller is
         * notified.
         */
        public void setCallback(DownloadResourcesFinishCallback downloadResourcesFinishCallback){
            this.downloadResourcesFinishCallback = downloadResourcesFinishCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppLogger.e(TAG, "DownloadResourcesAsyncTask onPreExecute");
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            AppLogger.e(TAG,"DownloadResourcesAsyncTask doInBackground");
            boolean downloaded = false;
            // Only the general error flag is reset here; the specific error flags stay set once
            // raised.
            ApplicationHelper.resourceDownloadErroredOut = false;
            ApplicationHelper.resourceDownloadInProgress = true;
            try {
                // When the resource manager is enabled, a configuration URL is chosen by SDK level
                // (API 15 and below or higher), the manager is initialized with it and a
                // per-provider cache directory, and the full load runs. Otherwise setup finishes
                // with the resources already bundled.
                if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
                    String cacheDir = "starz" + File.separator + "assets" + File.separator + Providers.getProvider();
                    String RESOURCE_URL = null;
                    if (Build.VERSION.SDK_INT <= 15) {
                        if ("release".equalsIgnoreCase("release")) {
                            if ("encore".equalsIgnoreCase("starz")) {
                                RESOURCE_URL = "https://assets.config.example/PLAY/Mobile_App_Config/Android/2.5-ICS/Production/ProviderA/resource_config.xml";
                            } else if ("encore".equalsIgnoreCase("encore")) {
                                RESOURCE_URL = "https://assets.config.example/PLAY/Mobile_App_Config/Android/2.5-ICS/Production/ProviderB/resource_config.xml";
                            } else if ("encore".equalsIgnoreCase("movieplex")) {
                                RESOURCE_URL = "https://assets.config.example/PLAY/Mobile_App_Config/Android/2.5-ICS/Production/ProviderC/resource_config.xml";
                            }
                        } else {
                            if ("encore".equalsIgnoreCase("starz")) {
                                RESOURCE_URL = "https://assets.config.example/PLAY/Mobile_App_Config/Android/2.5-ICS/Test/ProviderA/resource_config.xml";
                            } else if ("encore".equalsIgnoreCase("encore")) {
                                RESOURCE_URL = "https://assets.config.example/PLAY/Mobile_App_Config/Android/2.5-ICS/Test/ProviderB/resource_config.xml";
                            } else if ("encore".equalsIgnoreCase("movieplex")) {
                                RESOURCE_URL = "https://assets.config.example/PLAY/Mobile_App_Config/Android/2.5-ICS/Test/ProviderC/resource_config.xml";
                            }
                        }
                    } else {
                        RESOURCE_URL = "https://assets.config.example/PLAY/Mobile_App_Config/Android/2.5/Production/ProviderB/resource_config.xml";
                    }
                    AppLogger.println("ApplicationHelper RESOURCE_URL used is:  " + RESOURCE_URL);
                    ResourceManager.init(RESOURCE_URL, cacheDir);
                    loadResources();
                }
                 else {
                    onResourcesLoaded();
                }
                // Reached only when no exception was thrown, so the timestamp and callback see
                // true only after a complete load.
                downloaded = true;
            } catch (ExecutionException | InterruptedException e){
                ApplicationHelper.resourceDownloadSocketTimeoutOut = true;
                ApplicationHelper.resourceDownloadErroredOut = true;
                ApplicationHelper.resourceDownloadInProgress = false;
                downloaded = false;
            } catch (IOException ioe) {
                ApplicationHelper.resourceDownloadStringsIOErroredOut = true;
                ApplicationHelper.resourceDownloadErroredOut = true;
                ApplicationHelper.resourceDownloadInProgress = false;
                downloaded = false;
            } catch (ParseException pe) {
                ApplicationHelper.resourceDownloadStringsParseErroredOut = true;
                ApplicationHelper.resourceDownloadErroredOut = true;
                ApplicationHelper.resourceDownloadInProgress = false;
                downloaded = false;
            } catch (Exception e) {
                AppLogger.e(TAG,"Issue in downloading the resources ........ " + e);
                e.printStackTrace();
                ApplicationHelper.resourceDownloadErroredOut = true;
                ApplicationHelper.resourceDownloadInProgress = false;
                downloaded = false;
            }
            return downloaded;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            super.onPostExecute(downloaded);
            AppLogger.e(TAG, "DownloadResourcesAsyncTask onPostExecute");
            // Failed attempts leave the timestamp unchanged, so downloadResources can retry
            // immediately instead of waiting 10 minutes.
            if(downloaded) {
                lastResourceDownloadCheckTimeStamp = new Date().getTime();
            }

            if(downloadResourcesFinishCallback != null) {
                downloadResourcesFinishCallback.newResourcesDownloaded(downloaded);
            }
            // Dropped after a single notification, so a late setCallback on a finished task is
            // never called.
            downloadResourcesFinishCallback = null;
        }

    }

    /**
     * Initialize SecondScreenController Singleton With the specific set of json Configurations for Google Cast Channel.
     */
    private void initializeSecondScreen(){
        // The cast app id is read from the resources here for logging and again inside the posted
        // Runnable.
        AppLogger.e("GCAST ApplicationHelper", "ResourceManager.getResourceString  "+ResourceManager.getResourceString(this, ApplicationHelper.CAST_APP_ID));
        //MAKE Sure this gets called by Main UI thread no matter what
        new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String castAppId =
                        ResourceManager.getResourceString(getApplicationContext(), ApplicationHelper.CAST_APP_ID);

                // An existing controller with the same app id is kept as is. A different app id
                // forces a rebuild, and an existing controller without a GoogleCastManager is
                // rebuilt without forcing.
                boolean reinitialize = false;
                if(SecondScreenController.isInstantiated()){
                    AppLogger.d(TAG, "Detected SecondScreenController already prepared");
                    //PreInit exists, but is it ideal or does it need to be rebuilt (ie different AppID?)
                    GoogleCastManager gcastManager = (GoogleCastManager)SecondScreenController.getInstance().getManager(GoogleCastManager.class);
                    if(gcastManager!=null){
                        if(gcastManager.getAppId().equals(castAppId)){
                            AppLogger.d(TAG, "Detected SecondScreenController already prepared with , no minor need to rebuild");
                            return;
                        } else {
                            AppLogger.w(TAG, "Detected SecondScreenController already prepared with Different AppId for underlying GoogleCastManager");
                            reinitialize = true;
                        }
                    } else {
                        AppLogger.w(TAG, "Detected SecondScreenController already prepared with UnexpectedLy no GoogleCastManager underlying !!!");
                    }
                }

                // The manager uses the resource app id, ExpandedActivity for expanded controls, a
                // fixed custom data channel, and lock-screen, notification and Wi-Fi reconnect
                // support.
                GoogleCastManager castManager =
                        new GoogleCastManager.Builder()
                                .setContext(getApplicationContext())
                                .setAppId(castAppId)
                                .setSenderExpandedControls(ExpandedActivity.class)
                                .setCustomDataChannel("urn:x-cast:com.starzplay.cast.mediaplayer")
                                .enableLockScreen(true)
                                .enableNotification(true)
                                .enableWifiReconnect(true)
                                .build();

                new SecondScreenController.Builder()
                        .setApplicationContext(getApplicationContext())
                        .setForceReInitialize(reinitialize)
                        .addManager(castManager)
                        .build();
            }
        });
    }


    /**
     * Only one listener is held; each call replaces the previous one.
     */
    public void setLoginStateListener(LoginStateListener loginStateListener){
        this.loginStateListener = loginStateListener;
    }

    /**
     * Called from logoutUser after the logout latch is released; does nothing when no listener is
     * set.
     */
    public void notifyLogout() {

        AppLogger.w("LOGG", "Notify Logout ");
        if(loginStateListener != null) {
            AppLogger.e("LOGG", "Call logout");
            loginStateListener.onLogout();
        }
    }

    public void notifyLogin() {

        AppLogger.w("LOGG", "Notify Login ");
        if(loginStateListener != null) {
            AppLogger.e("LOGG", "Call login");
            loginStateListener.onLogin();
        }
    }


    /**
     * Uses autoPurge true, so a miss wipes the whole cache.
     */
    public static <T> T getCachedDataObject(String tag, Class type) {
        if(ApplicationHelper.dataCache != null) {
            return dataCache.fetchCache(tag, type, true);
        }
        return null;
    }

    public static <T> T getCachedDataObject(String tag, Class type, boolean autoPurge) {
        if(ApplicationHelper.dataCache != null) {
            return dataCache.fetchCache(tag, type, autoPurge);
        }
        return null;
    }

    /**
     *
     * @param tag is the key, therefore -> developers take care, should be parsed checked and unique
     * @param dataCacheObject : the object to cache; it is only returned by a later fetch that asks for
     *                        exactly the same class.
     */
    public static void setCachedDataObject(String tag, Object dataCacheObject) {
        // Creates the cache on first use; an existing entry under the same tag is overwritten.
        if(ApplicationHelper.dataCache == null) ApplicationHelper.dataCache = new DataCache();

        dataCache.setCache(tag, dataCacheObject);
    }

    /**
     * Stores objects by string tag in a plain HashMap without synchronization.
     */
    static class DataCache {

        HashMap<String, Object> cacheStore;

        {
            cacheStore = new HashMap<>();
        }

        public DataCache() {
        }

        public <T> T fetchCache(String tag, Class type) {
            return fetchCache(tag, type, true);
        }
        /**
         * Returns the entry only when its runtime class is exactly the requested class, so
         * subclasses do not match. Example: fetching "a" as String.class while "a" holds an
         * Integer returns null and, with autoPurge true, clears every entry.
         */
        public <T> T fetchCache(String tag, Class type, boolean autoPurge){
            try{
                Object cached = cacheStore.get(tag);
                if(cached != null && type == cached.getClass()) {
                    return (T)cached;
                }
            } catch (ClassCastException cce) {
            }

            if(autoPurge) {
                wipeDataCache();
            }

            return null;
        }

        private void wipeDataCache() {
            cacheStore.clear();
        }

        public void setCache(String tag, Object dataCacheObject) {
            cacheStore.put(tag, dataCacheObject);
        }
    }

    public String getContentTitle(int contentId){
        // An empty map is replaced by a new empty map, so an unknown id returns null.
        if(contentTitleMap == null || contentTitleMap.size() == 0){
            contentTitleMap = new SparseArray<String>();
        }
        AppLogger.i("AppMeasurement", "contentTitleMap.get( contentId ) "+contentTitleMap.get( contentId ) );
        return contentTitleMap.get(contentId);
    }

    public void addContentTitle(ArrayList<PlayContent> playContents){
        if(contentTitleMap == null){
            contentTitleMap = new SparseArray<String>();
        }

        if(playContents!=null) {
            // A later entry with the same content id overwrites the earlier title.
            for (PlayContent pc : playContents) {
                AppLogger.i(TAG, "Adding " + pc.getContentId() + "  -   " + pc.getTitle());
                contentTitleMap.put(pc.getContentId(), pc.getTitle());
            }
        }
    }

    public void addContentTitle(int contentId, String title){
        if(contentTitleMap == null){
            contentTitleMap = new SparseArray<String>();
        }

        contentTitleMap.put(contentId, title);
    }

    /**
     * Static view of the last result written by the Adobe Pass callbacks; it is not a new check.
     */
    public static boolean isAuthorized() {
        return ApplicationHelper.isAuthorized;
    }

    /**
     * The second argument is NOT_AUTHENTICATED after a displayProviderDialog logout, the MVPD
     * rating error for media checks, and null otherwise.
     */
    public interface AuthorizationCheckCallBack {
        void authorizationStatus(boolean isAuthorized, String mvpdRatingError);
    }

    /**
     * AsyncTask to check if user is authorized.
     */
    public class AuthorizationAsyncTask extends AsyncTask<Void, Void, Boolean> {

        Activity activity;
        AuthorizationCheckCallBack authorizationCheckCallBack;
        String mediaRating;
        String title;
        String altContentID;
        boolean isEpisode;
        /**
         * Set in doInBackground when a media-level authorization was requested; onPostExecute uses
         * it to pick the error text and the logout behaviour.
         */
        private boolean isMediaCheck = false;
        /**
         * Set by displayProviderDialog from another thread while this task is running.
         */
        public boolean autoLoggedOut;

        public AuthorizationAsyncTask(Activity activity, String rating, String title, String altcontentId, boolean isEpisode, AuthorizationCheckCallBack authorizationCheckCallBack) {
            this.activity = activity;
            this.authorizationCheckCallBack = authorizationCheckCallBack;
            this.mediaRating = rating;
            this.title = title;
            this.altContentID = altcontentId;
            this.isEpisode = isEpisode;
            this.autoLoggedOut = false;
        }

        /**
         * Dropping the Activity and callback makes onPostExecute skip notification and logout.
         */
        public void cancelAuthorizationAsyncTask(){
            dismissProgressDialog();
            activity = null;
            authorizationCheckCallBack = null;
        }

        @Override
        protected void onPreExecute() {
            if(activity!=null && !activity.isFinishing())
            {
                showProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
            cancelAuthorizationAsyncTask();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Restores the stored security when nothing is cached, so the check works after a
            // process restart.
            if (cachedUserSecurity == null) {
                cachedUserSecurity = new UserSecurity();
                cachedUserSecurity.restoreUserSecurity(ApplicationHelper.this
                                                                     .getApplicationContext());
            }


            // An empty short-lived password counts as not logged in, so the result is false
            // without contacting Adobe Pass.
            if( cachedUserSecurity.getShortLivedPassword().isEmpty() ) {
                return false;
            }

            // Logins that are not Adobe Pass are treated as authorized without any remote check.
            if (!cachedUserSecurity.isAdobePass()) {return true;}
            // Count 2 matches the two count-downs a successful authorizationStatusUpdate makes;
            // isAuthorized is reset first so a stale true cannot leak into this check.
            latch = new CountDownLatch(2);
            isAuthorized = false;
            AdobePassManager mAdobePassManager = AdobePassManager
                    .getInstance(ApplicationHelper.this);
            mAdobePassManager.setCallback(ApplicationHelper.this);

            // A media-level check with rating, title and id is made only when a rating was given
            // and the affiliate needs media authorization; otherwise a general check is made.
            if (mediaRating != null && isMediaAuthZRequired()) {
                mAdobePassManager.getAuthorization(Providers
                                .getProviderAuth(ApplicationHelper.this), mediaRating,  title, altContentID, isEpisode);
                isMediaCheck = true;
            }else {
                mAdobePassManager.getAuthorization(Providers
                                .getProviderAuth(ApplicationHelper.this));
                isMediaCheck = false;
            }

            try {
                // If no callback arrives within 10 seconds, the await gives up and isAuthorized is
                // still false, so the task reports not authorized.
                ApplicationHelper.latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                AppLogger.e(TAG,e.getMessage());
                return false;
            }
            AppLogger.d(TAG, "Now returning isAuthorized " + isAuthorized);
            return isAuthorized;
        }

        @Override
        protected void onPostExecute(Boolean isAuthorized) {

            dismissProgressDialog();
            // The callback and logout are skipped when the task was cancelled or the Activity is
            // finishing.
            if (authorizationCheckCallBack != null && activity!= null && !activity.isFinishing()) {
                String mvpdRatingError = null;
                if (autoLoggedOut) {
                    mvpdRatingError = NOT_AUTHENTICATED;
                } else if (isMediaCheck) {
                    mvpdRatingError = MVPD_RATING_NOT_ALLOWED_ERROR;
                }
                authorizationCheckCallBack.authorizationStatus(isAuthorized, mvpdRatingError);

                // A failed general check logs out with an error dialog. A failed media check logs
                // out silently only when displayProviderDialog marked the task, and a plain rating
                // denial does not log out.
                if (!isAuthorized) {
                    if (!isMediaCheck) {
                        logoutUser(activity, true, TextUtils.getString(activity, R.string.adobe_pass_error_msg_authorization_failure));
                    }
                    else if (autoLoggedOut) {
                        logoutUser(activity, false, "");
                    }
                    activity = null;
                    authorizationCheckCallBack = null;
                }
            }
        }

        /**
         * The Activity must implement RequestorUIHandler; any other Activity causes a
         * ClassCastException here.
         */
        void showProgressDialog() {
            if (activity != null)
                ((RequestorUIHandler)activity).displayBusy(true);
        }

        void dismissProgressDialog() {
            if (activity != null)
                ((RequestorUIHandler)activity).displayBusy(false);
        }
    }

}
