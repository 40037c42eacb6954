/*
 * Runs a search screen built from a text field, a search button, a close button, a results list
 * and a flipper that shows either the results (child 1) or a message (child 0). Once the text
 * reaches MIN_SEARCH_CHARACTERS, typing schedules a delayed search through AutoSearchTask, while
 * the button and the keyboard search action search at once. Every request goes through
 * updateResults, and only the reply to the newest SearchHandler reaches SearchListAdapter. The
 * resultsUpdated callback then picks the flipper child, sets the message text and reports the
 * search. The query and a keyboard flag are saved to shared preferences in onPause and restored in
 * onStart and onResume, and a login listener redraws the list on login or logout.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.activity.adapter.SearchListAdapter;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.SearchListener;
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.util.AppLogger;

import javax.annotation.Nullable;

public class SearchFragment extends Fragment implements
        SearchListAdapter.SearchListAdapterCallbacks, LoginStateListener {

    public final static String TAG = "SearchFragment";
    private static final String FLIPPER_TAB = "FlipperTab";

    // Member Vars
    private ImageButton btn_search, btn_close;
    private ListView searchListView;
    private ViewFlipper searchFlipper;
    private TextView txt_no_results;
    private EditText edtTxt_search;
    private SearchListAdapter mAdapter;
    private Bundle savedInstanceState;

    /**
     * Looked up only when casting is enabled, so it stays null otherwise.
     */
    @Nullable
    private View mMiniControllerPlaceHolder;

    private String searchTxt;
    /**
     * Shortest query that triggers an automatic search, a report or the "no result" wording. The
     * default of 1 is replaced from a resource in onCreateView.
     */
    private int MIN_SEARCH_CHARACTERS = 1;
    /**
     * Set after a restore so that resultsUpdated sends no report. Any edit, button search or
     * keyboard search clears it.
     */
    private boolean mRestore;
    /**
     * Holds the handler of the latest request. SearchHandler compares itself with this field to
     * drop stale replies.
     */
    private SearchHandler mCurrentSearchHandler;
    /**
     * Kept so that setupUI, which runs on every onStart, can remove the old listener before adding
     * a new one rather than stacking them.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * Kept for the same reason as mLayoutListener: setupListeners removes the previous watcher
     * before adding a fresh one.
     */
    private TextWatcher mSearchTextWatcher;

    // Store and Restore
    private boolean keyboardHidden = false;
    private View activityRootView;
    public static final String PREFS_NAME = "search_store_pref";

    // Auto Search
    private AutoSearchTask autoSearchTask = new AutoSearchTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, while the views are
        // inflated again in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Runs on every view creation, so the shared reporting object always points at the current
        // activity. That activity may be null if the host is not a BaseActionBarActivity.
        SearchFragmentReporting.init(TAG, getBaseActionBarActivity());

        final View view = inflater.inflate(R.layout.fragment_search, container, false);
        // The resource value replaces the field default of 1.
        MIN_SEARCH_CHARACTERS = getResources().getInteger(R.integer.activity_search_min_search_characters);

        // setup cast mini-controller
        if (Toolkit.getInstance().isCastEnabled()) {
            mMiniControllerPlaceHolder = view.findViewById(R.id.cast_mini_controller_placeholder);
        }

        // If the host is another kind of activity, no mini controller is added.
        BaseActionBarActivity baba = getBaseActionBarActivity();
        if (baba != null) {
            baba.addCastMiniController();
        }

        return view;
    }

    protected void afterUpgradeCheck() {
        setupComponents();
    }

    protected void setupComponents() {
        setupUI();
    }

    private void setupUI() {
        // Show the catalog retry dialog if requested
        if (getApplicationHelper().isShowCatalogRetryDialog()) {
            getBaseActionBarActivity().showServerErrorDialog(TextUtils.getString(getApplicationHelper().getApplicationContext(),
                            R.string.catalog_error),
                    true);
        }

        // getView() is the view returned by onCreateView, so setupUI works only after that method
        // has run. onStart meets this.
        btn_search = (ImageButton) getView().findViewById(R.id.activity_search_btn_search);
        edtTxt_search = (EditText) getView().findViewById(R.id.activity_search_edtTxt_search);
        edtTxt_search.setInputType(528368);
        btn_close = (ImageButton) getView().findViewById(R.id.activity_search_btn_close);

        // Keep track of keyboard visibility
        activityRootView = getView().findViewById(R.id.activity_search_root);
        if (mLayoutListener != null) {
            activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        }
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Example: the root is 1920 px tall and the visible frame runs from 60 to
                        // 1920, so the difference is 60 and keyboardHidden becomes true. If the
                        // frame bottom drops to 1100, the difference is 1040 and keyboardHidden
                        // becomes false.
                        int heightDiff = activityRootView.getRootView().getHeight()
                                - (r.bottom - r.top);
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            keyboardHidden = false;
                        } else {
                            keyboardHidden = true;
                        }
                    }
                });

        searchListView = (ListView) getView().findViewById(android.R.id.list);
        mAdapter = new SearchListAdapter((BaseActionBarActivity) getActivity(), this);

        searchListView.setAdapter(mAdapter);
        // Taps on rows are accepted but trigger nothing from this fragment.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> aParent, View aView,
                                    int position, long aRowId) {
            }
       });

        searchFlipper = (ViewFlipper) getView().findViewById(R.id.activity_search_flipper);

        // Restore the displayed flipper child
        if (savedInstanceState != null) {
            searchFlipper.setDisplayedChild(savedInstanceState.getInt(FLIPPER_TAB));
        }

        txt_no_results = (TextView) getView().findViewById(R.id.activity_search_txt_none);
        txt_no_results
                .setMaxLines(getResources().getInteger(R.integer.activity_search_txt_none_maxLines));

        // Focus the search field
        edtTxt_search.requestFocus();
        // Listeners are attached last because they use btn_search, edtTxt_search and
        // searchListView, which must already be looked up.
        setupListeners();

    }

    @Override
    public void onResume() {
        // restoreSearch also runs in onStart, so a start followed by a resume can submit the
        // stored query twice. Only the later reply is used, because of the handler check.
        restoreSearch();
        ApplicationHelper helper = getApplicationHelper();
        // Routes onLogin and onLogout here until onPause clears the listener.
        helper.setLoginStateListener(this);
        WizardActivity.isLoggedOut = false;
        WizardActivity.wasInWizard = false;

        super.onResume();
        showKeyboard();

        // Without forcing, the list is redrawn only while the user is logged in.
        tryRefreshDataForSashUpdate(false);
    }

    private void tryRefreshDataForSashUpdate(boolean isForced) {
        final ApplicationHelper applicationHelper = getApplicationHelper();
        if (applicationHelper.isLogin() || isForced) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the fragment is detached or the application object is not an
     * ApplicationHelper.
     */
    @Nullable
    private ApplicationHelper getApplicationHelper() {
        ApplicationHelper helper = null;
        final Activity act = getActivity();
        if (act != null) {
            final Context context = act.getApplicationContext();
            if (context instanceof ApplicationHelper) {
                helper = (ApplicationHelper) context;
            }
        }
        return helper;
    }

    /**
     * Writes the stored query back into the field. If it reaches MIN_SEARCH_CHARACTERS, a request
     * is also submitted at once. mRestore then stays true until the user edits the field or
     * searches, so replies to the restored query report no searched event.
     */
    private void restoreSearch() {
        // Mode 0 is private mode. storeSearch writes this same file.
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_NAME, 0);
        try {
            AppLogger.d(TAG, "CODE RESTORE");
            // setText fires onTextChanged synchronously, which clears mRestore. Long enough text
            // reschedules the auto search, and shorter text calls resultsUpdated(0).
            edtTxt_search.setText(prefs.getString("SEARCH", ""));
            mRestore = true;
            searchTxt = edtTxt_search.getText().toString();
            AppLogger.d(TAG, "CODE edtTxt_search " + prefs.getString("SEARCH", ""));
            if (searchTxt != null && searchTxt.length() >= MIN_SEARCH_CHARACTERS) {
                // Besides this immediate request, setText has already scheduled a delayed one.
                // Unless something cancels it, the stored query is therefore requested again about
                // a second later.
                updateResults(prefs.getString("SEARCH", ""));
                AppLogger.d(TAG, "CODE UPDATE edtTxt_search " + prefs.getString("SEARCH", ""));
            }

            // When the stored flag is true, the window's soft input state is left unchanged
            // instead of being set by this screen.
            keyboardHidden = prefs.getBoolean("HIDEKEYBOARD", false);
            if (keyboardHidden) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupComponents must run before restoreSearch, because the restore writes into
        // edtTxt_search and relies on the text watcher that setup attaches.
        setupComponents();
        restoreSearch();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing of this fragment is added to the bundle; the query is kept in preferences
        // instead.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns null when detached or when the host activity is of another type.
     */
    @Nullable
    private BaseActionBarActivity getBaseActionBarActivity() {
        BaseActionBarActivity baba = null;
        final Activity act = getActivity();
        if (act != null && act instanceof BaseActionBarActivity) {
            baba = (BaseActionBarActivity) act;
        }
        return baba;
    }

    @Override
    public void onPause() {
        AppLogger.d(TAG, "CODE SAVE");

        // Drops any pending delayed search so it cannot fire while the fragment is paused.
        autoSearchTask.cancel();

        ApplicationHelper helper = getApplicationHelper();
        // Stops login callbacks from reaching a paused fragment; onResume registers again.
        helper.setLoginStateListener(null);

        // Saves the current text and keyboard flag for the next restoreSearch.
        storeSearch();
        hideKeyboard();

        // dismiss upgrade check dialog
        getBaseActionBarActivity().dismissUpgradeCheckDialog();

        super.onPause();
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getApplicationHelper()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (edtTxt_search != null) {
            imm.hideSoftInputFromWindow(edtTxt_search.getWindowToken(), 0);
        }
    }

    /**
     * commit writes both values synchronously, and any failure leaves the stored values as they
     * were.
     */
    private void storeSearch() {
        try {
            SharedPreferences mPrefs = this.getApplicationHelper().getSharedPreferences(PREFS_NAME,
                    0);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putString("SEARCH", edtTxt_search.getText().toString());
            ed.putBoolean("HIDEKEYBOARD", keyboardHidden);
            ed.commit();
        } catch (Exception e) {
        }
    }

    private void setupListeners() {
        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click counts only while the button is visible.
                if (btn_search.getVisibility() == View.VISIBLE) {
                    searchTxt = edtTxt_search.getText().toString();
                    if (searchTxt != null && searchTxt.length() >= MIN_SEARCH_CHARACTERS) {
                        // Cancels the pending delayed search so the same text is not requested
                        // twice, and clears mRestore so the reply is reported.
                        autoSearchTask.cancel();
                        mRestore = false;
                        updateResults(searchTxt);
                    }
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With MIN_SEARCH_CHARACTERS at 1 or more, clearing the text fires onTextChanged
                // with length 0, which calls resultsUpdated(0) and sets the "no search" message
                // before child 0 is shown.
                edtTxt_search.setText("");
                hideResults();
            }
        });

        if (mSearchTextWatcher != null) {
            edtTxt_search.removeTextChangedListener(mSearchTextWatcher);
        }
        edtTxt_search.addTextChangedListener(mSearchTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mRestore = false;
                searchTxt = s.toString();
                // Each keystroke pushes the delayed search back. Example: typing "abc" within one
                // second sends a single request, for "abc", about a second after the "c".
                if (s.length() >= MIN_SEARCH_CHARACTERS) {
                    autoSearchTask.reSchedule();
                } else {
                    //Clear any existing results
                    resultsUpdated(0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtTxt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard();
                }
            }
        });

        edtTxt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // trySearch needs only one character, not MIN_SEARCH_CHARACTERS. A delayed search
                // already scheduled by typing stays pending after this.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final InputMethodManager imm = (InputMethodManager) getApplicationHelper().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtTxt_search.getWindowToken(), 0);

                    mRestore = false;
                    autoSearchTask.trySearch();
                    handled = true;
                }

                // Returning true consumes the search action; any other action is left to the
                // default handling.
                return handled;
            }
        });
    }

    private void showResults() {
        // Child 1 is shown when there are results; child 0 is shown after the message text is set.
        searchFlipper.setDisplayedChild(1);
    }

    private void hideResults() {
        searchFlipper.setDisplayedChild(0);
    }

    @Override
    public void onDestroy() {
        AppLogger.d(TAG, "search activity OnDestroy called");
        // This only asks the VM to collect garbage; the collection may not happen.
        System.gc();
        super.onDestroy();
    }

    // SearchListAdapter Callbacks
    @Override
    public void resultsUpdated(int count) {
        AppLogger.d(TAG, "Results Updated " + count);
        if (count > 0) {
            // The same condition guards both branches, so a zero-result search is reported too,
            // with a count of 0, unless the query came from a restore or is too short.
            if (!mRestore && searchTxt != null && searchTxt.length() >= MIN_SEARCH_CHARACTERS) {
                SearchFragmentReporting.getInstance()
                        .reportSearched(searchTxt, count);
            }
            showResults();
        } else {
            if (!mRestore && searchTxt != null && searchTxt.length() >= MIN_SEARCH_CHARACTERS) {
                SearchFragmentReporting.getInstance()
                        .reportSearched(searchTxt, count);
            }

            // Modify No Search Results Text
            String results;
            // Example: with MIN 1 and the text "xyz", the title placeholder in the "no result"
            // string is replaced by "xyz". Empty text gets the "no search" string instead.
            if (edtTxt_search.getText().toString() != null
                    && edtTxt_search.getText().toString().length() >= MIN_SEARCH_CHARACTERS) {
                ApplicationHelper applicationHelper = getApplicationHelper();

                results = TextUtils.getString(applicationHelper.getApplicationContext(), R.string.activity_search_txt_no_result);

                results = results.replace(
                        TextUtils.getString(applicationHelper.getApplicationContext(), R.string.activity_search_replace_txt_title),
                        edtTxt_search.getText().toString());
            } else {
                results = TextUtils.getString(getApplicationHelper().getApplicationContext(), R.string.activity_search_txt_no_search);
            }
            txt_no_results.setText(results);
            hideResults();
        }
    }

    private void showKeyboard() {
        // Open keyboard if the hardware keyboard is hidden
        Configuration config = getResources().getConfiguration();
        // The soft keyboard is requested only when no hardware keyboard is exposed. restartInput
        // makes the input method re-read the field's settings before it is shown.
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

            final InputMethodManager imm = (InputMethodManager) getApplicationHelper().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.restartInput(edtTxt_search);
            imm.showSoftInput(edtTxt_search, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d(TAG, "On Activity Result " + resultCode + "   "
                + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLogout() {
        // Forced, so the list is redrawn even though the user is now logged out.
        tryRefreshDataForSashUpdate(true);
    }

    @Override
    public void onLogin() {
        tryRefreshDataForSashUpdate(true);
    }

    /**
     * A new listener and handler are made per request, so several requests can be in flight. Only
     * the reply to the latest request updates the adapter.
     */
    private void updateResults(final String searchTxt) {
        // Example: requests A and then B are sent, leaving mCurrentSearchHandler equal to B. If
        // A's reply arrives after that, its handler no longer matches and the reply is dropped.
        SearchHandler handler = new SearchHandler(this);
        mCurrentSearchHandler = handler;
        SearchListener sl = new SearchListener(handler);
        sl.submitSearchRequest(searchTxt);
    }

    private void handleSearchResults(@Nullable MoviesResponse mr) {
        // A null response or a null content array leaves the adapter unchanged.
        if (mr != null) {
            PlayContentArray pca = mr.getPlayContentArray();
            if (pca != null) {
                mAdapter.updateResults(pca);
            }
        }
    }

    private void handleSearchError() {
        // The error message is shown only when the host is a BaseActionBarActivity.
        BaseActionBarActivity baba = getBaseActionBarActivity();
        if (baba == null) {
            return;
        }
        baba.showMessage(
                baba.getLoadErrorHeader(),
                baba.getLoadErrorMessage("X.Search"));
    }

    /**
     * Each request gets its own instance, and an identity comparison with mCurrentSearchHandler
     * decides whether a reply is used.
     */
    private static class SearchHandler extends WeakReferenceHandler<SearchFragment> {
        public SearchHandler(SearchFragment reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(SearchFragment reference, Message msg) {
            // Replies to requests superseded by a newer one are ignored.
            if (reference.mCurrentSearchHandler != this) {
                return;
            }
            // Message codes other than these two are ignored.
            switch (msg.what) {
                // search completed
                case ServiceConstants.SEARCH_COMPLETED:
                    AppLogger.log(TAG, "SEARCH_COMPLETED", Log.INFO);
                    reference.handleSearchResults((MoviesResponse) msg.obj);
                    break;
                // search failed
                case ServiceConstants.SEARCH_ERROR:
                    AppLogger.e(TAG, "SEARCH_ERROR:", msg.obj);
                    reference.handleSearchError();
                    break;
            }

        }
    }

    /**
     * Delays a search until AutoSearchDelayMs after the last reschedule, and runs on the handler's
     * thread.
     */
    private class AutoSearchTask {
        private Handler handler = new Handler();
        final static int AutoSearchDelayMs = 1000;
        public void cancel() {
            // With a null token this removes every runnable and message posted to this private
            // handler, which means every pending search of this task.
            handler.removeCallbacksAndMessages(null);
        }
        public void reSchedule() {
            cancel();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    trySearch();
                }
            }, AutoSearchDelayMs);
        }
        private void trySearch() {
            String input = edtTxt_search.getText().toString();
            // Requires at least one character and a list view that has been set up, so no search
            // runs before setupUI.
            if (input != null && input.length() > 0 && searchListView != null) {
                updateResults(input);
            }
        }
    }
}
