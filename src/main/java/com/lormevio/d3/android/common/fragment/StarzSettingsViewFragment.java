/*
 * Shows the settings screen: a playback network choice (cellular and wifi, or wifi only) and a
 * warning checkbox, both kept in SharedPreferences, plus a parental-controls page that lists movie
 * or TV ratings. Much of the state is static (selected tab, flipper page, rating list view, stored
 * settings), so it outlives a single fragment instance. Ratings come by one of two paths. When
 * media authorization is required, an Adobe Pass metadata request runs on a background thread that
 * waits on a latch released by metaDataResultUpdate. Otherwise a cached map is used, or an HTTP
 * fetch fills that cache. onCreateView must run first because it binds mContext, mView and
 * viewFlipper, which the other methods use.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.lormevio.d3.android.common.activity.FragmentClassActivity;
import com.lormevio.d3.android.common.activity.adapter.ParentalControlAdapter;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ObjectSerializer;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManager;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManagerCallbacks;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.ParentalControlsHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.ParentalControlsCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.DeviceItem;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.evlalio.android.ReflectiveAction;
import com.alroto.android.util.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the host activity's back-key handler so a back press can first step back through the
 * flipper pages; of the Adobe Pass callbacks, only metaDataResultUpdate has a body.
 */
public class StarzSettingsViewFragment extends Fragment implements FragmentClassActivity.BackKeyHandler, AdobePassManagerCallbacks {

    public static final String PREFS_DEVICES_NAME = "devices_removed";
    public static final String PREFS_NAME = "settings_view_pref";
    public static final String MOVIES = "movies";
    protected static int mPosition;
    /**
     * Set to true once the parental-control page has been opened through evParentalControl.
     */
    public static boolean mClicked = false;
    /**
     * Static and cleared in onDestroyView; populateParentalControls returns early while it is
     * null, so ratings that arrive after the view is gone are dropped.
     */
    public static ListView ratingListView;
    private static final String TAG = StarzSettingsViewFragment.class.getSimpleName();
    /**
     * true selects the movie (MPAA) ratings and false the TV ratings; it is saved in the instance
     * bundle and reset to true on detach.
     */
    private static boolean toggleMovieRating = true;
    public static boolean parentalControlsVisible = false;
    /**
     * 0 means cellular and wifi (net_both), 1 means wifi only; stored under the "3g_or_wifi" key.
     */
    protected static int mSelection = 0;
    /**
     * Mirrors the warning checkbox as 0 or 1; stored under the "3g_playback_warning" key.
     */
    protected static int mChecked = 0;
    public static boolean leftView = false;
    /**
     * Index of the flipper child shown; onCreateView restores it so a rebuilt view reopens on the
     * same page.
     */
    public static int viewflipperTabholder = 0;
    /**
     * Reset to false before each metadata request and set to true by metaDataResultUpdate; after
     * the wait, a false value means the request timed out.
     */
    private static boolean RATINGS_FETCHED = false;
    private static int RATINGS_TIMEOUT = 5; //seconds
    private RadioGroup mPlaybackSelected;
    private Context mContext;
    private View mView;
    private CheckBox mcheckBox;
    private ScrollView mScrollView;
    private ViewFlipper viewFlipper;
    private View moviesSelLine;
    private View tvSelLine;
    private MessageBox messageBox;
    private ArrayList<DeviceItem> deviceItems;
    private CustomBorderDialog.Builder customBuilder;
    /**
     * A new latch is made for each metadata request; metaDataResultUpdate counts it down to wake
     * the waiting thread early.
     */
    private CountDownLatch latch;

    int i = 0;

    /**
     * Reports the change only for a logged-in user, then saves both the checkbox and the current
     * network choice.
     */
    private CompoundButton.OnCheckedChangeListener onPlaybackWarningClick = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton p_View, final boolean isChecked) {
            if(((ApplicationHelper)getActivity().getApplication()).isLogin()){
                StarzSettingsViewFragReporting.getInstance().reportUpdated();
            }
            storeSettings();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Turns off the text-case flag that onCreateView turned on before inflating, so the flag
        // covers only this fragment's inflation.
        ApplicationHelper.setTextRegularCase(false);
        super.onViewCreated(view, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // Must run before any getInstance() call, including those in the click listeners and the
        // timeout dialog.
        StarzSettingsViewFragReporting.init(TAG,getActivity());
        ApplicationHelper.setTextRegularCase(true);
        StarzSettingsViewFragReporting.getInstance().reportViewed();
        mView = inflater.inflate(R.layout.starz_settings_root, container, false);
        viewFlipper = (ViewFlipper) mView.findViewById(R.id.viewflipper_settings);

        // Restores the movie/TV tab after recreation; without a saved state the static value is
        // kept as it is.
        if (savedInstanceState != null) {
            toggleMovieRating = savedInstanceState.getBoolean("toggle");
        }

        viewFlipper.setDisplayedChild(viewflipperTabholder);
        mPlaybackSelected = (RadioGroup) mView.findViewById(R.id.playback_selected);
        // The strings name the public methods selectPlaybackCellular and selectPlaybackWifi below,
        // so renaming those methods needs these strings changed too.
        mView.findViewById(R.id.net_both).setOnClickListener(new ReflectiveAction<StarzSettingsViewFragment>(this, "selectPlaybackCellular"));
        mView.findViewById(R.id.net_wifionly).setOnClickListener(new ReflectiveAction<StarzSettingsViewFragment>(this, "selectPlaybackWifi"));
        // Has to come before the check() and setChecked() calls, which read mSelection and
        // mChecked.
        getStoredSettings();
        mPlaybackSelected.check(mSelection == 0 ? R.id.net_both : R.id.net_wifionly);
        mcheckBox = (CheckBox) mView.findViewById(R.id.accInfo_checkBox_newsletter);
        mcheckBox.setOnCheckedChangeListener(onPlaybackWarningClick);

        // The listener is already attached, so when mChecked is 1, setChecked(true) changes the
        // state and fires onPlaybackWarningClick once during view creation, which saves the
        // settings again.
        if (mChecked == 0)
            mcheckBox.setChecked(false);
        else
            mcheckBox.setChecked(true);

        mScrollView = (ScrollView) mView.findViewById(R.id.settings_scrollview);
        ratingListView = (ListView) mView.findViewById(R.id.ratingList);
        moviesSelLine = mView.findViewById(R.id.movies_sel_line);
        tvSelLine = mView.findViewById(R.id.tv_sel_line);
        // The tab buttons exist only in some layouts; when moviesbutton is present,
        // televisionbutton is expected to be present as well.
        if(mView.findViewById(R.id.moviesbutton) != null){
            mView.findViewById(R.id.moviesbutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMovieRating = true;
                    toggleRatingVisibility();

                    scrollToTop();
                }
            });

            mView.findViewById(R.id.televisionbutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMovieRating = false;
                    toggleRatingVisibility();

                    scrollToTop();
                }
            });
        }

        if (Toolkit.getInstance().shouldUseMobileSettings(getActivity())) {
            EllipsizedFontAwareTextView titleTextView = (EllipsizedFontAwareTextView) mView.findViewById(R.id.mobile_settings_title_text);
            titleTextView.setText(TextUtils.getString(titleTextView.getContext(), R.string.strzset_apppref));
        }
        // Kept in a field because the timeout handler in getParentalControls shows its error
        // through this box.
        messageBox = new MessageBox(getActivity());
        // Needs mView and the views bound above, so it must stay the last step before returning.
        adjustUI();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToTop();
    }

    private void scrollToTop() {
        if (mScrollView != null) {
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so onCreate is not repeated, but
        // onCreateView still runs for each new view.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        // Each new attach starts on the movie tab.
        toggleMovieRating = true;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Drops the static reference so the old view is not kept and late results are not drawn
        // into it.
        ratingListView = null;
        super.onDestroyView();
    }

    /**
     * Loads ratings, moves the flipper one page forward and records the new index in
     * viewflipperTabholder so a rebuilt view reopens on that page.
     */
    public void evParentalControl() {
        AppLogger.e(TAG,"Point 3");
        getParentalControls();
        viewFlipper.showNext();
        viewflipperTabholder = viewFlipper.getDisplayedChild();
        mClicked = true;
    }

    /**
     * Both values default to 0 when missing; on an exception the stack trace is printed and the
     * earlier static values stay as they were.
     */
    private void getStoredSettings() {
        try {
            SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(PREFS_NAME, 0);
            mSelection = mPrefs.getInt("3g_or_wifi", 0);
            mChecked = mPrefs.getInt("3g_playback_warning", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the checkbox as 1 or 0 together with mSelection to the same file that
     * getStoredSettings reads; commit() writes synchronously, and any exception is ignored.
     */
    private void storeSettings() {
        try {
            SharedPreferences mPrefs = mContext.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor ed = mPrefs.edit();

            if (mcheckBox.isChecked()) {
                ed.putInt("3g_playback_warning", 1);
            } else {
                ed.putInt("3g_playback_warning", 0);
            }
            ed.putInt("3g_or_wifi", mSelection);
            ed.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Both branches load ratings the same way, because getParentalControls reads toggleMovieRating
     * itself; only the underline that marks the selected tab differs.
     */
    private void toggleRatingVisibility() {
        if (toggleMovieRating) {
            AppLogger.e(TAG,"Point 1");
            getParentalControls();
            moviesSelLine.setVisibility(View.VISIBLE);
            tvSelLine.setVisibility(View.INVISIBLE);
        } else {
            AppLogger.e(TAG,"Point 2");
            getParentalControls();
            moviesSelLine.setVisibility(View.INVISIBLE);
            tvSelLine.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A logged-out user sees no parental controls. A logged-in user gets the ratings loaded and
     * one of two panels: the affiliate-link panel when media authorization is required, or the
     * plain panel otherwise.
     */
    private void adjustUI() {

        ApplicationHelper appcontext = (ApplicationHelper) getActivity().getApplication();
        if (appcontext.isLogin()) {
            toggleRatingVisibility();
            if (appcontext.isMediaAuthZRequired()) {
                // Linkify builds the link URL from the scheme plus the transformed match, so
                // returning "" makes every link point at the scheme URL alone.
                Linkify.TransformFilter emptyFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "";
                    }
                };
                mView.findViewById(R.id.parentalControlsXfinity).setVisibility(View.VISIBLE);
                TextView txtView = (TextView) mView.findViewById(R.id.linkAffiliate);
                String mvpdname = appcontext.restoreAffiliate().getDisplayName();
                // Puts the affiliate name in place of "@mvpd"; for example, "Manage at @mvpd"
                // becomes "Manage at Acme", and the next lines turn "Acme" into the link.
                txtView.setText(((String) txtView.getText()).replace("@mvpd", mvpdname));
                // quote() makes the name match literally, even when it contains regex characters
                // such as "." or "+".
                Pattern pattern = Pattern.compile(Pattern.quote(mvpdname));
                String scheme = ApplicationHelper.MVPD_PARENTALCONTROL_URL;
                if (scheme != null) {
                    Linkify.addLinks(txtView, pattern, scheme, null, emptyFilter);
                }
            } else {
                mView.findViewById(R.id.parentalControls).setVisibility(View.VISIBLE);
            }
        } else {
            mView.findViewById(R.id.parentalControls).setVisibility(View.GONE);
        }
    }

    public void selectPlaybackCellular() {
        processRadioButtonClick(0);
    }

    public void selectPlaybackWifi() {
        processRadioButtonClick(1);
    }

    /**
     * Stores the new choice right away; the radio group's check state is left to the click itself.
     */
    private void processRadioButtonClick(int position) {
        if(((ApplicationHelper)getActivity().getApplication()).isLogin()){
            StarzSettingsViewFragReporting.getInstance().reportUpdated();
        }

        mSelection = position;
        storeSettings();
    }

    /**
     * Reads the serialized list under "devices", using an empty serialized list as the default. On
     * an IOException it returns the previous deviceItems, which is an empty list on the first
     * call.
     */
    public List<DeviceItem> getStoredDevices() {

        if (deviceItems == null) {
            deviceItems = new ArrayList<DeviceItem>();
        }

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_DEVICES_NAME, 0);

        try {
            deviceItems = (ArrayList<DeviceItem>) ObjectSerializer.deserialize(prefs.getString("devices", ObjectSerializer.serialize(new ArrayList<DeviceItem>())));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return deviceItems;
    }

    /**
     * Marks which received devices are the current one, keeps those not flagged for undo, appends
     * the stored devices not flagged for undo, then moves the current device to the front.
     */
    public List<DeviceItem> createDeviceList(DeviceItem[] devices) {
        List<DeviceItem> createDevices = new ArrayList<DeviceItem>();
        for (DeviceItem iterable_element : devices) {
            // The ANDROID_ID check runs only while fewer than 6 devices have been kept; for
            // example, with 8 received devices and none undone, the seventh and eighth keep
            // whatever current flag they already had.
            if (createDevices.size() < 6) {
                String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (iterable_element.getDeviceID().equalsIgnoreCase(android_id)) {
                    iterable_element.setCurrent(true);
                } else {
                    iterable_element.setCurrent(false);
                }
            }
            if(iterable_element.getUndo() != true){
                createDevices.add(iterable_element);
            }
        }

        try {
            DeviceItem[] deviceArray = getStoredDevices().toArray(new DeviceItem[] {});
            for (DeviceItem iterable_element : deviceArray) {
                if(iterable_element.getUndo() != true){
                    createDevices.add(iterable_element);
                }
            }
        } catch (Exception e) {
        }

        // Move the current device to the front of the list
        int j = 0;
        for (DeviceItem iterable_element : createDevices) {
            if (iterable_element.isCurrent()){
                // Swaps the current device with the first entry; if it sits at index 3, the former
                // first entry moves to index 3.
                Collections.swap(createDevices, 0, j);
            }
            j++;
        }
        return createDevices;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("toggle", toggleMovieRating);
        super.onSaveInstanceState(outState);
    }

    private void showServerErrorDialog(String error) {
        try {
            // Skips the dialog while the activity is finishing; any exception, such as one from a
            // detached fragment with no activity, is ignored.
            if (!getActivity().isFinishing()){
                MessageBox messageBox = new MessageBox(getActivity());
                messageBox.show(TextUtils.getString(getActivity(), R.string.server_error), error,TextUtils.getString(getActivity(),R.string.btn_cancel), null,null);
            }
        } catch(Exception e){

        }

    }

    public void getUserDevices() {
    }

    /**
     * With media authorization required, ratings come from Adobe Pass metadata. Otherwise they
     * come from the cached map, or from a network fetch when no map is cached yet.
     */
    public void getParentalControls() {
        final ApplicationHelper applicationHelper = (ApplicationHelper) getActivity().getApplication();
        if (applicationHelper.isMediaAuthZRequired()) {
            final AdobePassManager mAdobePassManager = AdobePassManager.getInstance(getActivity());
            mAdobePassManager.setCallback(this);
            final MetadataKey key = new MetadataKey(3);
            // Asks for the user metadata named "maxRating".
            SerializableNameValuePair userMetaPair = new SerializableNameValuePair("user_metadata_name","maxRating");
            key.addArgument(userMetaPair);
            // The wait blocks, so it runs on a separate thread rather than the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RATINGS_FETCHED = false;
                    // The latch must exist before getMetadata so that a quick callback has
                    // something to count down.
                    latch = new CountDownLatch(1);
                    mAdobePassManager.getMetadata(key);
                    try {
                        // Returns as soon as the callback counts down, or after RATINGS_TIMEOUT
                        // seconds; the flag, not the return value of await, decides whether an
                        // error is shown.
                        latch.await(RATINGS_TIMEOUT, TimeUnit.SECONDS);
                        if(!RATINGS_FETCHED){
                            final Activity activity = getActivity();
                            // The fragment may have been detached during the wait.
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String mvpdname = ((ApplicationHelper)getActivity().getApplicationContext()).restoreAffiliate().getDisplayName();
                                    messageBox.show(TextUtils.getString(getActivity(), R.string.parental_control_header_error), TextUtils.getString(getActivity(), R.string.parental_control_retrieve_error) + " " + mvpdname, TextUtils.getString(getActivity(), R.string.btn_ok), null,null);
                                    StarzSettingsViewFragReporting.getInstance().reportErrorNoticeViewed(TextUtils.getString(getActivity(), R.string.parental_control_retrieve_error) + " " + mvpdname);
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        } else {
            try {
                // The map is stored under this class's simple name, with keys "MPAA" and "TV", by
                // addToApplicationCache.
                HashMap<String, List<ParentalControl>> parentalControlMap = (HashMap<String, List<ParentalControl>>) ApplicationHelper.getCachedDataObject(StarzSettingsViewFragment.class.getSimpleName(), HashMap.class);
                if (parentalControlMap != null) {
                    List<ParentalControl> element = toggleMovieRating ? parentalControlMap.get("MPAA") : parentalControlMap.get("TV");
                    populateParentalControls(element);
                } else {
                    fetchParentalControls(applicationHelper);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success the lists are handed to the application helper, then cached and shown on the UI
     * thread. On failure the user is either logged out or shown the decoded server message.
     */
    private void fetchParentalControls(final ApplicationHelper applicationHelper) {
        final UserSecurity userSecurity = ((ApplicationHelper) getActivity().getApplication()).getCachedUserSecurity();
        ParentalControlsHttpRequest mParentalControlsHttpRequest = new ParentalControlsHttpRequest(userSecurity, D3ApiHttpRequest.getProvider(Providers.getProvider()), new ParentalControlsCallback() {
            @Override
            public void onRequestSuccess(final List<ParentalControl> movieControls, final List<ParentalControl> tvControls) {
                AppLogger.d(TAG, "CODE " + movieControls.size());
                AppLogger.d(TAG, "CODE " + tvControls.size());
                applicationHelper.setParentalControls(movieControls, tvControls);
                // The response can arrive after the fragment has been detached, and then there is
                // no activity to post to.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Later calls, such as a tab switch, read this cache and skip the network.
                        addToApplicationCache(movieControls, tvControls);
                        // Reads the tab at the time of the response, not at the time of the
                        // request.
                        List<ParentalControl> element = toggleMovieRating ? movieControls : tvControls;
                        populateParentalControls(element);
                    }
                });

            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError) {
                AppLogger.e(TAG, "getParentalControls onRequestFailed " + d3ApiHttpRequestHTTPCode.getMsg());
                if (applicationHelper.isLogoutRequired(d3apiError)) {
                    applicationHelper.logoutUser(getActivity());
                } else {
                    AppLogger.d(TAG, "getParentalControls showServerErrorDialog()");
                    showServerErrorDialog(applicationHelper.getDecodedServerMsg(d3apiError));
                }
            }
        });
        mParentalControlsHttpRequest.getParentalControls();
    }

    private void addToApplicationCache(List<ParentalControl> movieControls, List<ParentalControl> tvControls) {
        HashMap<String, List<ParentalControl>> parentalControlMap = new HashMap<String, List<ParentalControl>>();
        // These keys must match the ones getParentalControls reads.
        parentalControlMap.put("MPAA", movieControls);
        parentalControlMap.put("TV", tvControls);
        ApplicationHelper.setCachedDataObject(StarzSettingsViewFragment.class.getSimpleName(), parentalControlMap);
    }

    /**
     * Receives either the movie or the TV list, despite the parameter name.
     */
    private void populateParentalControls(List<ParentalControl> movieControls) {
        if (ratingListView == null) {
            return;
        }
        ratingListView.setAdapter(new ParentalControlAdapter(getActivity(), R.layout.parental_movies_list, movieControls));
        setFullListViewHeight(ratingListView);
    }

    /**
     * Returns true (handled) and steps back one page while a later page is shown. On the first
     * page it records index 0 and returns false so the host handles the back press.
     */
    public boolean handleBackKey() {

        boolean toReturn = false;
        if (viewFlipper.getDisplayedChild() != 0) {
            toReturn = true;
            viewFlipper.showPrevious();

        } else {
            viewflipperTabholder = viewFlipper.getDisplayedChild();
            toReturn = false;
        }

        return toReturn;
    }


    /**
     * Only metaDataResultUpdate does any work; the other Adobe Pass callbacks are left empty.
     */
    @Override
    public void displayProviderDialog(ArrayList<Mvpd> providerList) {

    }

    @Override
    public void navigateToUrl(String url) {

    }

    @Override
    public void setAutoLoginMVPD(String mvpd) {

    }

    @Override
    public void requestorStatusUpdate(boolean initSuccess) {

    }

    @Override
    public void providerStatusUpdate(boolean selectSuccess) {

    }

    @Override
    public void authenticationStatusUpdate(boolean isAuthenticated, String error) {

    }

    @Override
    public void authorizationStatusUpdate(boolean isAuthorized, String error, String requestedResource) {

    }

    @Override
    public void metaDataResultUpdate(Object params) {
        // Set before countDown so that the waiting thread, once released, sees true and shows no
        // timeout error.
        RATINGS_FETCHED = true;
        if (latch != null) {
            latch.countDown();
        }
        // Runs before the UI update below, which reads ApplicationHelper.MAX_MPAA and MAX_TV.
        ApplicationHelper.updateMetaDataResult(params);
        // Update Max Movie and TV Rating
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) mView.findViewById(R.id.maxMovieRating)).setText(ApplicationHelper.MAX_MPAA);
                ((TextView) mView.findViewById(R.id.maxTVRating)).setText(ApplicationHelper.MAX_TV);
            }
        });
    }

    /**
     * Sizes the list to show every row, as it sits inside a scroll view. Each row is measured
     * unconstrained and the row heights and dividers are summed; for example, 3 rows of 48px with
     * a 2px divider give 144 + 2×2 = 148. An empty adapter leaves the height unchanged.
     */
    void setFullListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null && listAdapter.getCount() > 0) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listViewItem = listAdapter.getView(i, null, listView);
                listViewItem.measure(0, 0);
                totalHeight += listViewItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }
}
