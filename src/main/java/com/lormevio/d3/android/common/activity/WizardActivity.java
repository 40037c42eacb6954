package com.lormevio.d3.android.common.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.lormevio.d3.android.common.activity.adapter.AffiliateAdapter;
import com.lormevio.d3.android.common.activity.adapter.DeviceListAdapter;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastTourVideoHandler;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.FullWidthResetableEditText;
import com.lormevio.d3.android.common.components.ResetableEditText;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FontFactory;
import com.lormevio.d3.android.common.util.ObjectSerializer;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManager;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManagerCallbacks;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.AccountInfoHttpRequest;
import com.lormevio.d3.coresdk.android.api.AdobePassRequestorHttpRequest;
import com.lormevio.d3.coresdk.android.api.AdobePassUserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3UserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.DeviceManagementHttpRequest;
import com.lormevio.d3.coresdk.android.api.ParentalControlsHttpRequest;
import com.lormevio.d3.coresdk.android.api.UserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.AccountInfoCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.AdobePassRequestorCallbacks;
import com.lormevio.d3.coresdk.android.api.callbacks.DeviceManagementCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.ParentalControlsCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.AdobePassRequestor;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.DeviceItem;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.mobileapptracker.MobileAppTracker;
import com.evlalio.android.ReflectiveAction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.dialog.MessageDialog;
import com.alroto.android.model.MessageOuter;
import com.alroto.android.model.MessageProperties;
import com.alroto.android.model.dto.MessageImageDTO;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.StarzContentService;
import com.alroto.android.service.listener.MessageListener;
import com.alroto.android.service.response.MessageResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One onClick serves every button and branches first on the displayed flipper child, so the same
 * button id can act differently per screen. The AdobePassManagerCallbacks methods that touch views
 * do so inside runOnUiThread.
 */
public class WizardActivity extends BaseActionBarActivity implements
        android.view.View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, AdobePassManagerCallbacks,
        MediaPlayer.OnBufferingUpdateListener, MessageDialog.MessageDialogListener {

    private static final String TAG = WizardActivity.class.getSimpleName();

    /**
     * Each *_VIEWNODE value is passed unchanged to ViewFlipper.setDisplayedChild and compared with
     * getDisplayedChild, so it must equal the position of the matching child in the wizard_root
     * layout; reordering the layout children breaks every screen switch and every onClick branch.
     */
    public static final int WELCOME_VIEWNODE = 0;

    public static final int TELEVISION_PROVIDERS_VIEWNODE = 1;

    public static final int LOGIN_VIEWNODE = 2;

    public static final int DEVICE_VIEWNODE = 3;

    public static final int ACCOUNT_VIEWNODE = 4;

    public static final int REGISTRATION_CONFIRMATION_VIEWNODE = 5;

    public static final int TERMS_CONDITIONS_VIEWNODE = 6;

    public static final int ADOBE_LOGIN_VIEWNODE = 7;

    /**
     * Full-length provider list opened by the See All button; back from it returns to the grid
     * node rather than to the welcome screen.
     */
    public static final int TELEVISION_PROVIDERS_LISTNODE = 8;

    /**
     * Result set when the wizard is closed from the welcome screen, by button or back, while
     * AppConfig still holds a deep link, so the caller can tell that case apart from a normal
     * close.
     */
    public static final int RESULT_CANCEL_FROM_DEEP_LINK = 2111;

    /**
     * Intent extra naming the first node to show; it defaults to WELCOME_VIEWNODE and is
     * overridden to the provider grid when the user is already logged in.
     */
    public static final String START_VIEW_NODE = "START_VIEW_NODE";

    /**
     * Read only when not logged in; it selects the welcome header and text variants and which
     * notice is reported.
     */
    public static final String FIRST_TIME_USER = "FIRST_TIME_USER";

    /**
     * When true and a persisted affiliate exists, onCreate skips provider selection and goes
     * straight to the device list using the cached UserSecurity.
     */
    public static final String AUTO_LOGGED_NEW_USER = "AUTO_LOGGED_NEW_USER";

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_'\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * SharedPreferences file read by getStoredDevices, where the serialized device list lives
     * under the key "devices".
     */
    public static final String PREFS_DEVICES_NAME = "devices_removed";

    /**
     * Result codes stored in resultCode by setResultCode and returned to the calling activity
     * through navigateToCallingActivity.
     */
    public static final int RESULT_LOGIN_SUCCESS = 200;
    public static final int RESULT_LOGIN_FAILURE = -100;

    /**
     * Number of non-friends provider taps allowed before the next tap first calls
     * checkAuthentication; with count 0 the taps run 0→1, 1→2, and the third finds 2 >= 2, resets
     * to 0, checks authentication and leaves the count at 1.
     */
    private static final int PROVIDER_COUNT_LIMIT = 2;

    /**
     * Bundle key under which onSaveInstanceState stores the displayed flipper child and onCreate
     * reads it back.
     */
    final private String FLIPPER_TAB = "FlipperTab";

    private int startViewNode;
    /**
     * Last message reported as a login failure; showServerErrorDialog reports a message only when
     * it differs from this one, so a repeated identical error is shown again but not reported
     * twice.
     */
    private String mMessage = "";

    /**
     * Sticky OR of every device-id match seen in showDeviceManagement; once true it stays true for
     * the life of the activity.
     */
    private boolean deviceExists;
    private boolean isFirsttimeUser;
    private boolean isAutoLoggedNewUser;
    private boolean isNormalOrSmallScreen;
    /**
     * Written by the registerDevice callbacks before the latch is released and returned to the
     * thread waiting in registerDevice.
     */
    private boolean requestSuccess;
    /**
     * Together with mAffiliate, suppresses the login-notice report in onCreate when a provider
     * screen was already shown during creation.
     */
    private boolean mTelevisionProvider;
    private boolean mAffiliate;
    private boolean firstSetup;
    private boolean isRegistration;

    /**
     * Method name invoked reflectively by ReflectiveAction when an error dialog's OK is pressed;
     * it must stay equal to the name of closeLoginProvider, or those dialogs stop closing the
     * wizard.
     */
    private final String closeLoginDialogMethod = "closeLoginProvider";

    /**
     * Counts provider taps since the grid was last set up; setupAffiliatesGridView resets it to 0
     * and the item click handlers compare it with PROVIDER_COUNT_LIMIT.
     */
    private int setProviderCount;

    private EllipsizedFontAwareTextView tvProviderText;

    private EllipsizedFontAwareTextView tvProviderFooterText;

    private Button seeAllButton;

    private ResetableEditText emailaddr;

    private ResetableEditText emailaddr_confirm;

    private ResetableEditText zip;

    private ResetableEditText phonenumber;

    private CheckBox terms_chkbox;

    private CheckBox subscribe_chkbox;

    private CheckBox survey_chkbox;

    /**
     * Result of the last validateForm pass; every check runs and any failure clears it, so several
     * error labels can be marked in one pass.
     */
    private boolean ok;

    /**
     * Gathers the username and password from the login form, the user id from the creation
     * response and the email, phone and zip from getAccountInfo, and is finally sent to
     * MobileAppTracker when registration completes.
     */
    private UserSecurity matUserSecurity;

    /**
     * Static flag read when Done or close is pressed on the device screen; when true the adapter's
     * device list is stored or restored before moving on.
     */
    public static boolean mRemoved = false;

    private WebView privacypolicy_text;

    private WebView termsofservice_text;

    private MvpdAffiliate affiliate;

    private GridView affiliateGridView;

    private ListView affiliateListView;

    private AffiliateAdapter affiliateAdapter;

    private ArrayAdapter<MvpdAffiliate> affiliateListAdapter;

    private ListView deviceListView;

    private ArrayList<DeviceItem> deviceItems;

    private TextView chooseProvider;

    private TextView newsletterText;

    private TextView movieText;

    private TextView tvText;

    private TextView allowedheader;

    private TextView allowedheaderMax;

    private WebView loginWebView;

    private ProgressDialog loginDialog;

    private AdobePassManager mAdobePassManager;

    protected String adobePassServer;

    protected URL adobePassAffiliate;

    private Button submit;

    /**
     * Static flag mirroring the last setResultCode outcome, true after a successful login and
     * false after a failure.
     */
    public static boolean loggedinplay = false;

    /**
     * Static button kept disabled from onCreate and set to null in onDestroy, so code outside this
     * activity must handle null after destruction.
     */
    public static Button done;

    /**
     * Gates navigateToUrl: when true the web login page is loaded, when false that callback logs
     * the user out on a background thread; the provider click handlers and the restore path in
     * onCreate set it to true before a page is expected.
     */
    protected boolean isLogin;

    private ViewFlipper viewFlipper;

    private View account_bar;

    private FullWidthResetableEditText userEditText;

    private FullWidthResetableEditText passEditText;

    private TextView userIdLable;

    public static boolean wasInWizard = false;

    public static boolean isLoggedOut = false;

    private TextView passwordLable;

    private TextView accountText;

    /**
     * Content ids taken from the starting intent and handed back unchanged in the result intent so
     * the caller can resume playback of that item.
     */
    private int playContentId;
    private int playContentMediaId;
    /**
     * Provider tapped on the grid or list in this activity; authorizationStatusUpdate ignores
     * callbacks while it is null, and failure reports prefer its name over the persisted
     * affiliate.
     */
    private MvpdAffiliate selectedAffiliate;

    public static final int ERROR_STRING_LENGTH_MAX = 250;

    /**
     * Loading dialog shown while providers are fetched; the handler below dismisses it when
     * setupAffiliatesGridView later finds a non-empty provider list.
     */
    private ProgressDialog pdDialog;
    private Handler reloadProviderGridUpdateHandler;

    /**
     * Result returned by navigateToCallingActivity; it stays 0, the value of
     * Activity.RESULT_CANCELED, until setResultCode runs.
     */
    private int resultCode;
    /**
     * Configuration captured in onCreate and read for its orientation when choosing the portrait
     * or landscape message image.
     */
    private Configuration config;
    private MessageDialog messageDialog;
    private CustomBorderDialog.Builder customBuilder;
    private MessageImageDTO messageImageDTO;

    /**
     * Static account record built up across the flow: the provider id, the Adobe flag and device
     * id are set here, server responses are merged into it, and completeLogin stores it; onCreate
     * replaces it with a fresh object on every creation.
     */
    protected static UserSecurity mUserSecurity;

    TextView termDescriptionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.d(TAG, "onCreate");
        // Reporting is initialised before anything else because later steps in onCreate call
        // WizardActivityReporting.getInstance().
        WizardActivityReporting.init(TAG, this);
        mUserSecurity = new UserSecurity();
        matUserSecurity = new UserSecurity();
        // super.onCreate runs after both UserSecurity objects exist, so anything the base class
        // triggers can already see them.
        super.onCreate(savedInstanceState);
        ApplicationHelper helper = ((ApplicationHelper) getApplicationContext());
        // Regular-case text is switched on while this activity is in front and off again in
        // onPause, so other screens keep their own casing.
        ApplicationHelper.setTextRegularCase(true);
        ApplicationHelper.setButtonTextRegularCase(true);
        config = getResources().getConfiguration();
        messageImageDTO = new MessageImageDTO();
        loginDialog = new ProgressDialog(this);
        playContentId = getIntent().getIntExtra(EXTRAS.PLAY_CONTENT_ID.name(), 0);
        playContentMediaId = getIntent().getIntExtra(EXTRAS.PLAY_CONTENT_MEDIA_ID.name(), 0);
        wasInWizard = true;
        // Normal and small screens use the account bar for the title and close button; larger
        // screens use the separate wizard close button instead.
        isNormalOrSmallScreen = (ApplicationHelper.isNormalScreen(this) || ApplicationHelper.isSmallScreen(this));
        ApplicationHelper.inWizard = true;
        setContentView(R.layout.wizard_root);
        getSupportActionBar().hide();
        // The login state read here decides the start node and whether the first-time flag is
        // honoured; a user who is not logged in also loses any cached UserSecurity.
        isLogin = helper.isLogin();
        if (!isLogin) {
            ((ApplicationHelper) getApplicationContext())
                    .clearCachedUserSecurity();
        }
        // A logged-in user is never treated as first-time, whatever the intent says.
        isFirsttimeUser = isLogin ? false : getIntent().getBooleanExtra(
                FIRST_TIME_USER, false);
        isAutoLoggedNewUser = getIntent().getBooleanExtra(
                AUTO_LOGGED_NEW_USER, false);
        ((ApplicationHelper) getApplication()).setFirsttimeUser(false);
        // Restores the provider chosen in an earlier run, if any; the start logic below and the
        // confirmation text depend on it.
        affiliate = ((ApplicationHelper) getApplication())
                .restoreAffiliate();
        startViewNode = getIntent().getIntExtra(START_VIEW_NODE,
                WELCOME_VIEWNODE);

        // Manager instance from the singleton; setUpAdobePass may later replace it with a new
        // instance, after which this field points to that one.
        mAdobePassManager = AdobePassManager
                .getInstance(getApplicationContext());
        loginWebView = (WebView) findViewById(R.id.webview_login);

        affiliateGridView = (GridView) findViewById(R.id.tvprovider_gridview);
        seeAllButton = (Button) findViewById(R.id.btn_seeall);
        affiliateListView = (ListView) findViewById(R.id.tvprovider_listview);
        movieText = (TextView) findViewById(R.id.movie_nonrestricted);
        tvText = (TextView) findViewById(R.id.tv_nonrestricted);
        allowedheader = (TextView) findViewById(R.id.allowed_header);
        allowedheaderMax = (TextView) findViewById(R.id.allowed_headerMax);
        AppLogger.d(TAG, "Movie Text is " + movieText);
        AppLogger.d(TAG, "TV Text is " + tvText);

        deviceListView = (ListView) findViewById(R.id.deviceList);
        userIdLable = (TextView) findViewById(R.id.user_id_text);
        passwordLable = (TextView) findViewById(R.id.password_text);

        userEditText = (FullWidthResetableEditText) findViewById(R.id.userid_editbox);
        // Both credential fields are single line so the IME offers an action key, which the editor
        // listeners below treat as GO.
        userEditText.setSingleLine(true);
        userEditText.setHint("                                                            ");
        // Turns the field label white while the field has focus and back to the disabled text
        // colour when it loses focus, giving the active row a highlight.
        userEditText
                .setTextOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean hasFocus) {
                        if (hasFocus) {
                            userIdLable.setTextColor(Color.WHITE);
                        } else {
                            int textColor = getResources().getColor(
                                    R.color.disabled_text);
                            userIdLable.setTextColor(textColor);
                        }

                    }
                });

        passEditText = (FullWidthResetableEditText) findViewById(R.id.password_editbox);
        passEditText.setSingleLine(true);
        // Masks the password input; the label colour handling that follows mirrors the username
        // field.
        passEditText.setInputAsPassword();
        passEditText.setHint("                                                            ");

        passEditText
                .setTextOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean hasFocus) {
                        if (hasFocus) {
                            passwordLable.setTextColor(Color.WHITE);
                        } else {
                            int textColor = getResources().getColor(
                                    R.color.disabled_text);
                            passwordLable.setTextColor(textColor);
                        }

                    }
                });

        chooseProvider = (TextView) findViewById(R.id.choose_provider);
        // Underlines the whole "choose provider" text so it reads as a link; the click handler
        // registered later makes it act as one.
        SpannableString content = new SpannableString(
                chooseProvider.getText());
        content.setSpan(new UnderlineSpan(), 0, chooseProvider.getText()
                .length(), 0);
        chooseProvider.setText(content);

        newsletterText = (TextView) findViewById(R.id.newsletter_text);
        // The newsletter text resource holds HTML markup, so it is parsed into styled text before
        // display; updateUserData repeats this when the account form opens.
        Spanned newsText = Html
                .fromHtml(TextUtils.getString(getApplicationContext(),
                        R.string.newsletter_text));
        newsletterText.setText(newsText);
        subscribe_chkbox = (CheckBox) findViewById(R.id.checkBox_newsletter);
        terms_chkbox = (CheckBox) findViewById(R.id.checkBox_terms);
        survey_chkbox = (CheckBox) findViewById(R.id.checkBox_survey);
        submit = (Button) findViewById(R.id.btn_submit);
        done = (Button) findViewById(R.id.btn_done_devmgm);
        termsofservice_text = (WebView) findViewById(R.id.termsofservice_text);
        privacypolicy_text = (WebView) findViewById(R.id.privacypolicy_text);
        accountText = (TextView) findViewById(R.id.acc_text);
        accountText.setText(Html.fromHtml(TextUtils.getString(this,
                R.string.acc_text)));

        // Configures the email, confirm-email, phone and zip inputs before any node that uses them
        // can be shown.
        setupResetableTextEdits();

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFilpper);
        account_bar = findViewById(R.id.account_bar_fragment);

        // Leaves the current login screen for the provider grid, clearing the chosen affiliate in
        // memory, in persisted storage and in mUserSecurity; only the web login screen also clears
        // the provider selected in AdobePassManager.
        chooseProvider.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewFlipper.getDisplayedChild() == ADOBE_LOGIN_VIEWNODE) {
                    AppLogger.d(TAG, "ADOBE_LOGIN_VIEWNODE");
                    affiliate = null;
                    ((ApplicationHelper) getApplication())
                            .persistAffiliate(affiliate);
                    mUserSecurity.setMvpdid(null);
                    mAdobePassManager.setSelectedProvider(null);
                    showViewNode(TELEVISION_PROVIDERS_VIEWNODE);
                } else if (viewFlipper.getDisplayedChild() == LOGIN_VIEWNODE) {
                    AppLogger.d(TAG, "LOGIN_VIEWNODE");
                    affiliate = null;
                    ((ApplicationHelper) getApplication())
                            .persistAffiliate(affiliate);
                    mUserSecurity.setMvpdid(null);
                    showViewNode(TELEVISION_PROVIDERS_VIEWNODE);
                }

            }
        });

        // See All opens the full provider list node, which builds its own adapter in
        // setupAffiliatesListView.
        seeAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showViewNode(TELEVISION_PROVIDERS_LISTNODE);
            }
        });

        // Pressing the IME GO key in either credential field submits the same login as the Login
        // button, but without showing the progress dialog first.
        userEditText.getTextEdit().setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            loginSubmit();
                            return true;
                        }
                        return false;
                    }

                });
        passEditText.getTextEdit().setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            loginSubmit();
                            return true;
                        }
                        return false;
                    }

                });

        // A logged-in user always starts on the provider grid, whatever START_VIEW_NODE says.
        if (isLogin) {
            startViewNode = TELEVISION_PROVIDERS_VIEWNODE;
        }
        // After recreation the saved node is shown again; on the web login node, a stored login
        // URL that is non-empty and not the redirect URL means login had not finished, so isLogin
        // is forced true and the page is loaded again through navigateToUrl.
        if (savedInstanceState != null) {
            int viewNode = savedInstanceState.getInt(FLIPPER_TAB);
            String navigateToUrl = ((ApplicationHelper) getApplication())
                    .getLoginUrl();
            showViewNode(viewNode);
            if (viewNode == ADOBE_LOGIN_VIEWNODE
                    && navigateToUrl != null
                    && !"".equalsIgnoreCase(navigateToUrl)
                    && !navigateToUrl
                    .equalsIgnoreCase(URLDecoder
                            .decode(AccessEnabler.ADOBEPASS_REDIRECT_URL))) {
                isLogin = true;
                AppLogger.d(TAG,
                        "Calling navigateToUrl !!!! from saved Instance !! ");
                navigateToUrl(navigateToUrl);
            }
        } else {
            // On a fresh start at the provider node with a remembered affiliate: an auto-logged
            // new user goes straight to the device fetch, the friends affiliate opens the
            // credential form, and any other affiliate shows the grid.
            if (startViewNode == TELEVISION_PROVIDERS_VIEWNODE
                    && affiliate != null) {
                mAffiliate = true;
                WizardActivityReporting.getInstance().reportViewed();
                if (isAutoLoggedNewUser) {
                    mUserSecurity = ((ApplicationHelper) getApplication())
                            .getCachedUserSecurity();
                    getUserDevices();
                } else if (affiliate.isFriendsAffiliate()) {
                    showViewNode(LOGIN_VIEWNODE);
                } else {
                    showViewNode(TELEVISION_PROVIDERS_VIEWNODE);
                }

            } else {
                showViewNode(startViewNode);
            }

        }

        // All wizard buttons share the activity's onClick, which picks the action from the
        // currently displayed node.
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_login_welcome).setOnClickListener(this);
        findViewById(R.id.btn_browseapp).setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);
        // The video tour button and the logo on the login screen are optional in the layout, so
        // they are wired only when present.
        if (findViewById(R.id.btn_videotour) != null)
            findViewById(R.id.btn_videotour).setOnClickListener(this);
        if (findViewById(R.id.strzplay_logo_login) != null)
            findViewById(R.id.strzplay_logo_login).setOnClickListener(this);
        submit.setOnClickListener(this);

        // Done on the device screen starts disabled; nothing in onCreate enables it.
        done.setEnabled(false);

        // The separate close button exists only in the large-screen layout, so its listener is
        // attached only there.
        if (!isNormalOrSmallScreen) {
            findViewById(R.id.btn_wizardclose).setOnClickListener(this);
        }
        findViewById(R.id.btn_con_starz).setOnClickListener(this);
        findViewById(R.id.btn_done_devmgm).setOnClickListener(this);

        findViewById(R.id.btn_privacypolicy).setOnClickListener(this);
        findViewById(R.id.btn_termsofservice).setOnClickListener(this);

        //update text for description
        setupTermConditions();

        // An alpha of 1 gives an almost transparent background until the injected script paints
        // the page body black with white text.
        privacypolicy_text.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // JavaScript is enabled so the onPageFinished hook can run the restyling script after each
        // page load.
        privacypolicy_text.getSettings().setJavaScriptEnabled(true);

        privacypolicy_text.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:(function() { "
                        + "document.getElementsByTagName('body')[0].style.backgroundColor = 'black'; "
                        + "document.getElementsByTagName('body')[0].style.color = 'white'; "
                        + "})()");
            }
        });
        // With the resource manager on, the policy URL comes from the resource string; otherwise a
        // fixed URL is loaded.
        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
            privacypolicy_text.loadUrl(ResourceManager.getResourceString(this,
                    TextUtils.getString(getApplicationContext(),
                            R.string.privacyPolicy_url)));
        } else {
        privacypolicy_text
                .loadUrl("http://cdn-dev.example/cdn/privacy-policy.html");
        }
        termsofservice_text.setBackgroundColor(Color.argb(1, 0, 0, 0));
        termsofservice_text.getSettings().setJavaScriptEnabled(true);
        termsofservice_text.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:(function() { "
                        + "document.getElementsByTagName('body')[0].style.backgroundColor = 'black'; "
                        + "document.getElementsByTagName('body')[0].style.color = 'white'; "
                        + "})()");
            }
        });
        // The terms page URL comes from the resource string named by terms_of_service_url in both
        // branches.
        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
            termsofservice_text.loadUrl(ResourceManager.getResourceString(this,
                    TextUtils.getString(getApplicationContext(),
                            R.string.terms_of_service_url)));
        } else {
            termsofservice_text
                    .loadUrl(ResourceManager.getResourceString(this, TextUtils
                            .getString(getApplicationContext(),
                                    R.string.terms_of_service_url)));
        }

        ((TextView) findViewById(R.id.welome_header)).setText(isFirsttimeUser ? TextUtils
                .getString(this, R.string.welcome_header) : TextUtils.getString(
                this, R.string.welcome_header_playback));
        ((TextView) findViewById(R.id.welome_text)).setText(isFirsttimeUser ? TextUtils
                .getString(this, R.string.welome_text) : TextUtils.getString(
                this, R.string.welome_text_playback));

        // First-time users get a welcome-notice report; others get a login-notice report only when
        // onCreate showed neither the provider grid nor a remembered-affiliate start, since those
        // set the two flags first.
        if (isFirsttimeUser) {
            WizardActivityReporting.getInstance().reportWelcomeNoticeViewed();
        } else if (!mTelevisionProvider && !mAffiliate) {
            WizardActivityReporting.getInstance().reportLoginNoticeViewed();
            mTelevisionProvider = false;
            mAffiliate = false;
        }

        AppLogger.d(TAG,
                "Setting pnng PNG " + findViewById(R.id.tourpng));

        // The tour image is fetched with Picasso only when a connection exists; otherwise a
        // breadcrumb is left and a connection-lost message is tried. onResume repeats the same
        // steps.
        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
            String url = ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(),
                    R.string.tour_image));
            if (D3Utils.isConnectedToInternet(this)) {
                Picasso.with(this).load(url).into((ImageView) findViewById(R.id.tourpng));
            } else {
                ReportingUtil.leaveBreadcrumb(TAG, "onCreate - ConnectionLost");
                tryShowConnectionLostMessage();
            }
        }
    }

    /**
     * Sets input types, hint colour and hint text for the four contact fields of the account form,
     * plus the length limits that validateForm's zip check relies on.
     */
    void setupResetableTextEdits() {
        emailaddr = (ResetableEditText) findViewById(R.id.email_edit);

        emailaddr.setInputAsEmail();
        emailaddr.setHintTextColor(getResources().getColor(R.color.gray_b2b2b2));
        emailaddr.setHint(R.string.email_editbox);

        emailaddr_confirm = (ResetableEditText) findViewById(R.id.confirm_email_edit);
        emailaddr_confirm.setInputAsEmail();
        emailaddr_confirm.setHintTextColor(getResources().getColor(R.color.gray_b2b2b2));
        emailaddr_confirm.setHint(R.string.email_editbox);

        phonenumber = (ResetableEditText) findViewById(R.id.phone_number_edit);
        phonenumber.setInputAsPhoneNumber();
        phonenumber.setHintTextColor(getResources().getColor(R.color.gray_b2b2b2));
        phonenumber.setHint(R.string.phonenumber_editbox);

        // The phone field allows 12 characters on SDK 10 and below and 14 above; 14 fits "(555)
        // 123-4567", the longest format that isValidPhoneNumber accepts.
        int maxLength = 12;
        if (android.os.Build.VERSION.SDK_INT > 10) {
            maxLength = 14;
        }
        phonenumber.setInputMaxLength(maxLength);

        zip = (ResetableEditText) findViewById(R.id.zip_edit);
        zip.setInputAsZipCode();
        // Zip input is capped at 5 characters, so validateForm only has to reject lengths 1 to 4.
        zip.setInputMaxLength(5);
        zip.setHintTextColor(getResources().getColor(R.color.gray_b2b2b2));
        zip.setHint(R.string.zip_editbox);
    }

    /**
     * Re-reads the persisted affiliate and hides each account form row that the affiliate marks as
     * suppressed, checking email, phone, zip, newsletter and survey by the field names held in
     * string resources; with no affiliate every row stays visible.
     */
    private void hideSuppressedFields() {
        affiliate = ((ApplicationHelper) getApplication()).restoreAffiliate();
        if (affiliate != null) {
            if (affiliate.isSuppressed(TextUtils.getString(this, R.string.Email_Field))) {
                setVisibility(R.id.emailField, View.GONE);
            }
            if (affiliate.isSuppressed(TextUtils.getString(this, R.string.PhoneNum_Field))) {
                setVisibility(R.id.phoneNumField, View.GONE);
            }
            if (affiliate.isSuppressed(TextUtils.getString(this, R.string.Zipcode_Field))) {
                setVisibility(R.id.zipcodeField, View.GONE);
            }
            if (affiliate.isSuppressed(TextUtils.getString(this, R.string.Newsletter_Field))) {
                setVisibility(R.id.newsletterField, View.GONE);
            }
            if (affiliate.isSuppressed(TextUtils.getString(this, R.string.Survey_Field))) {
                setVisibility(R.id.surveyField, View.GONE);
            }
        }
    }

    /**
     * Views missing from the current layout variant are skipped instead of throwing, since not
     * every layout contains every row.
     */
    void setVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Picks the screen-size variant of the description, then makes its last "Terms & Conditions."
     * occurrence a coloured link that opens the terms node. The end index excludes the final
     * period, e.g. start 7 and length 19 give end 25, so characters 7 to 24 are linked.
     */
    void setupTermConditions() {
        termDescriptionView = (TextView) findViewById(R.id.terms_description);
        if (termDescriptionView != null) {
            String description;

            if (isNormalOrSmallScreen) {
                description = getResources().getString(R.string.terms_condition_description);
            } else {
                description = getResources().getString(R.string.acc_almosttext);
            }

            SpannableString spanText = new SpannableString(description);

            int indexStart = description.lastIndexOf("Terms & Conditions.");
            int indexStop = indexStart + "Terms & Conditions.".length() - 1;

            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    showViewNode(TERMS_CONDITIONS_VIEWNODE);
                }
            };

            spanText.setSpan(clickSpan, indexStart, indexStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.termsLinkColor)),
                    indexStart,
                    indexStop,
                    0);

            termDescriptionView.setText(spanText, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is what makes the ClickableSpan respond to taps; without it the
            // text is only coloured.
            termDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    /**
     * Left empty because onCreate wires all views itself.
     */
    @Override
    protected void setupComponents() {
    }

    @Override
    protected void onDestroy() {
        AppLogger.println(TAG + " onDestroy");
        // Clears the manager's running flag and removes this activity as its callback, so late
        // Adobe Pass callbacks do not reach a destroyed activity.
        AdobePassManager.requestorsRunning = false;
        mAdobePassManager.removeCallback(this);
        // Editor listeners, adapters and view fields are dropped so the destroyed activity is not
        // held through them.
        userEditText.getTextEdit().setOnEditorActionListener(null);
        passEditText.getTextEdit().setOnEditorActionListener(null);
        if (affiliateGridView != null) {
            affiliateGridView.setAdapter(null);
        }
        affiliateAdapter = null;
        selectedAffiliate = null;
        done = null;
        viewFlipper = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Turns regular-case text off while another screen is in front; onResume turns it back on.
        ApplicationHelper.setTextRegularCase(false);
        ApplicationHelper.setButtonTextRegularCase(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.d(TAG, "onResume ");
        // Switches regular-case text back on after onPause turned it off.
        ApplicationHelper.setTextRegularCase(true);
        ApplicationHelper.setButtonTextRegularCase(true);
        super.onResume();
        // Registers this activity as the AdobePassManager callback on every resume, since
        // onDestroy removes it and other screens may register themselves meanwhile.
        mAdobePassManager.setCallback(this);
        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
            String url = ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(),
                    R.string.tour_image));
            if (D3Utils.isConnectedToInternet(this)) {
                Picasso.with(this).load(url).into((ImageView) findViewById(R.id.tourpng));
            } else {
                ReportingUtil.leaveBreadcrumb(TAG, "onResume - ConnectionLost");
                tryShowConnectionLostMessage();
            }
        }
        // The welcome node never shows the account bar, even if an earlier node left it visible.
        if (viewFlipper.getDisplayedChild() == 0 && account_bar != null) {
            account_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the tour video in MediaPlayerActivity; insideApp is cleared before launch so that
     * activity treats the playback as coming from the wizard.
     */
    private void launchMediaPlayer() {
            Intent intent = new Intent(this, MediaPlayerActivity.class);
            MediaPlayerActivity.insideApp = false;
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
    }

    /**
     * Dispatches by displayed node first and then by button id; ids not handled on the current
     * node are ignored, so a button only works on the screens listed for it.
     */
    @Override
    public void onClick(View v) {
        if (viewFlipper.getDisplayedChild() == WELCOME_VIEWNODE) {
            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                    // While a deep link is pending, closing returns RESULT_CANCEL_FROM_DEEP_LINK
                    // and finishes directly instead of going through closeWizard.
                    if (AppConfig.getInstance().getDeepLinkDTO() != null) {
                        setResult(RESULT_CANCEL_FROM_DEEP_LINK);
                        finish();
                    } else {
                        closeWizard();
                    }
                    break;
                case R.id.btn_register:
                    showViewNode(TELEVISION_PROVIDERS_VIEWNODE);
                    break;
                case R.id.btn_browseapp:
                    ApplicationHelper.inWizard = false;
                    finish();
                    break;
                case R.id.btn_videotour:
                case R.id.btn_play:
                    // The tour plays on the connected second screen when one is available,
                    // otherwise locally in the media player.
                    if (SecondScreenController.getInstance().isConnected()) {
                        CastTourVideoHandler.playOnSecondScreen(this, 0);
                    } else {
                        launchMediaPlayer();
                    }
                    break;
                case R.id.btn_login_welcome:
                    showViewNode(TELEVISION_PROVIDERS_VIEWNODE);
                    break;
            }
        } else if (TELEVISION_PROVIDERS_VIEWNODE == viewFlipper
                .getDisplayedChild()) {
            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                    closeWizard();
                    break;
            }
        } else if (TELEVISION_PROVIDERS_LISTNODE == viewFlipper
                .getDisplayedChild()) {
            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                    closeWizard();
                    break;
            }
        } else if (LOGIN_VIEWNODE == viewFlipper.getDisplayedChild()) {
            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                    closeWizard();
                    break;
                // loginDialog is set to null after each dismissal, so it is recreated here before
                // showing the progress message and submitting.
                case R.id.btn_login:
                    // the dialog is released once dismissed
                    if (loginDialog == null) {
                        loginDialog = new ProgressDialog(this);
                    }
                    if (!loginDialog.isShowing()) {
                        loginDialog.setMessage(getString(R.string.loggingin));
                        loginDialog.show();
                    }
                    loginSubmit();
                    break;
                case R.id.strzplay_logo_login:
                    completeLogin();
                    break;

            }
        } else if (ACCOUNT_VIEWNODE == viewFlipper.getDisplayedChild()) {
            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                    // Closing the account form asks for confirmation; only the dialog button with
                    // id btn_one logs the user out and closes, any other button leaves the form
                    // open.
                    showConfirmCloseDialog(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_one:
                                    invalidateUser(true);
                                    closeWizard();
                                    break;
                            }
                        }
                    });

                    break;
                case R.id.btn_submit:
                    // Old error markings are cleared before validation so that only the current
                    // failures stay red.
                    showError(false, "");
                    validateForm();
                    break;

            }
        } else if (DEVICE_VIEWNODE == viewFlipper.getDisplayedChild()) {

            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                    // Closing from the device screen logs the user out, including the Adobe Pass
                    // logout, before closing.
                    invalidateUser(true);
                    closeWizard();
                    break;
                case R.id.strzplay_logo_login:
                    completeLogin();
                    break;
                // Done is posted to a handler and branches on mRemoved: removed devices are stored
                // with false and this device is registered on a new thread, since makeDevice
                // blocks; account info is then fetched on the UI thread. Without removals the
                // account form opens.
                case R.id.btn_done_devmgm:
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRemoved) {
                                DeviceListAdapter devicesAdapter;
                                if (deviceListView.getAdapter() == null) {
                                    devicesAdapter = null;
                                } else {
                                    devicesAdapter = (DeviceListAdapter) deviceListView
                                            .getAdapter();
                                }
                                if (devicesAdapter != null
                                        && devicesAdapter.getDevice() != null) {
                                    ArrayList<DeviceItem> list = devicesAdapter
                                            .getDevice();
                                    for (DeviceItem rDevice : list) {
                                        devicesAdapter.storeDevice(rDevice,
                                                false);
                                    }
                                    // registerDevice waits on a latch, so it runs on this worker
                                    // thread and the UI is only touched again through
                                    // runOnUiThread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            makeDevice();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getAccountInfo();
                                                }
                                            });
                                        }
                                    }.start();
                                    return;
                                }
                                getAccountInfo();
                            } else {
                                WizardActivityReporting.getInstance()
                                        .reportRegistrationAccInfoViewed();
                                WizardActivityReporting.getInstance()
                                        .reportRegistrationStarted();
                                showViewNode(ACCOUNT_VIEWNODE);
                            }
                        }
                    });

                    break;
            }
        } else if (REGISTRATION_CONFIRMATION_VIEWNODE == viewFlipper
                .getDisplayedChild()) {
            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                // On the confirmation node the close buttons and the continue button all finish
                // login and return success to the caller.
                case R.id.btn_con_starz:
                    completeLogin();
                    setResultCode(true);
                    break;
            }
        } else if (TERMS_CONDITIONS_VIEWNODE == viewFlipper.getDisplayedChild()) {
            // On the terms node, closing returns to the account form, and the two tab buttons
            // switch which of the two web views is visible and which tab is drawn selected.
            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                    WizardActivityReporting.getInstance()
                            .reportRegistrationAccInfoViewed();
                    WizardActivityReporting.getInstance()
                            .reportRegistrationStarted();
                    showViewNode(ACCOUNT_VIEWNODE);
                    break;
                case R.id.btn_privacypolicy:
                    v.setBackgroundResource(R.drawable.tab_selected);
                    findViewById(R.id.btn_termsofservice).setBackgroundResource(
                            R.drawable.tab_unselected);
                    termsofservice_text.setVisibility(View.GONE);
                    privacypolicy_text.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_termsofservice:
                    v.setBackgroundResource(R.drawable.tab_selected);
                    findViewById(R.id.btn_privacypolicy).setBackgroundResource(
                            R.drawable.tab_unselected);
                    termsofservice_text.setVisibility(View.VISIBLE);
                    privacypolicy_text.setVisibility(View.GONE);
                    break;
            }
        } else if (ADOBE_LOGIN_VIEWNODE == viewFlipper.getDisplayedChild()) {
            switch (v.getId()) {
                case R.id.btn_wizardclose:
                case R.id.btn_account_bar_close:
                    // Closing during web login clears the local user without calling the Adobe
                    // Pass logout.
                    invalidateUser(false);
                    closeWizard();
                    break;
            }
        }
    }

    /**
     * Builds a non-Adobe account from the login form and posts it. The trimmed username serves as
     * user id, username and email, and the password as both password and short-lived password.
     * Either field empty puts the error on the focused password field, or else on the username
     * field.
     */
    private void loginSubmit() {

        closeKeyboard();
        AppLogger.i("LOGIN_FLOW", "Clicked on Login ");
        String username = userEditText.getText().toString().trim();
        String password = passEditText.getText().toString().trim();
        if (username != null && !"".equalsIgnoreCase(username) && password != null && !"".equalsIgnoreCase(password)) {
            AppLogger.i("LOGIN_FLOW", "Valid Login ");
            UserSecurity userAccount = new UserSecurity();
            userAccount.setUserID(username);
            userAccount.setUsername(username);
            userAccount.setEmailAddress(username);
            userAccount.setShortLivedPassword(password);
            userAccount.setPassword(password);
            userAccount.setDeviceID(Platform.getDeviceID(this));
            userAccount.setNewUser(false);
            userAccount.setAdobePass(false);
            // The same credentials are kept in matUserSecurity for the registration tracking event
            // sent after the account update.
            matUserSecurity.setUsername(username);
            matUserSecurity.setPassword(password);
            postUserCreation(userAccount);
        } else {
            if (passEditText.isFocused()) {
                passEditText
                        .getTextEdit()
                        .setError(
                                TextUtils
                                        .getString(getApplicationContext(),
                                                R.string.invalid_user_pass));
            } else {
                userEditText
                        .getTextEdit()
                        .setError(
                                TextUtils
                                        .getString(getApplicationContext(),
                                                R.string.invalid_user_pass));
            }
        }
    }

    /**
     * Joins the ratings of enabled parental controls, e.g. G enabled, PG disabled, R enabled with
     * ", " gives "G, R". Null elements are skipped and a null or all-disabled input gives "".
     * Every element is cast to ParentalControl.
     */
    private String joinEnabledControls(final Iterable<?> elements,
                                       final String delimiter) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            for (final Object e : elements) {
                if (e != null) {
                    if (((ParentalControl) e).isContentEnabled()) {
                        if (sb.length() > 0) {
                            sb.append(delimiter);
                        }
                        sb.append(((ParentalControl) e).getRating());
                    }
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : "";
    }

    /**
     * Closes the wizard and finishes the activity. Outside the welcome, terms, login and grid
     * nodes, the selected Adobe provider is cleared and authentication re-checked. Devices removed
     * on the device screen are restored first by storing them with true and undoing each, then the
     * list and mRemoved are cleared.
     */
    private void closeWizard() {
        DeviceListAdapter devicesAdapter = null;
        if (viewFlipper != null) {
            if (viewFlipper.getDisplayedChild() != WELCOME_VIEWNODE
                    && viewFlipper.getDisplayedChild() != TERMS_CONDITIONS_VIEWNODE
                    && viewFlipper.getDisplayedChild() != LOGIN_VIEWNODE
                    && viewFlipper.getDisplayedChild() != TELEVISION_PROVIDERS_VIEWNODE) {
                mAdobePassManager.setSelectedProvider(null);
                mAdobePassManager.checkAuthentication();
            }
        }
        if (mRemoved) {
            if (deviceListView.getAdapter() != null) {
                devicesAdapter = (DeviceListAdapter) deviceListView
                        .getAdapter();
            }
            if (devicesAdapter != null && devicesAdapter.getDevice() != null) {
                ArrayList<DeviceItem> list = devicesAdapter.getDevice();
                for (DeviceItem rDevice : list) {
                    rDevice.setUndo(false);
                    devicesAdapter.storeDevice(rDevice, true);
                    devicesAdapter.undoDevice(rDevice);
                }
                devicesAdapter.getDevice().clear();
                mRemoved = false;
            }
        }
        ApplicationHelper.inWizard = false;
        finish();
    }

    /**
     * Returns the app to a logged-out state: the affiliate, all web cookies holding the provider
     * session and the authorization date are cleared, and the cleared UserSecurity is stored. The
     * Adobe Pass logout runs only when shouldLogout is true, and any progress dialog is dismissed.
     */
    private void invalidateUser(boolean shouldLogout) {
        affiliate = null;
        android.webkit.CookieManager.getInstance().removeAllCookie();
        ((ApplicationHelper) getApplication()).setAuthZUpdateDate(null);
        ((ApplicationHelper) getApplication()).persistAffiliate(affiliate);
        if (shouldLogout) {
            mAdobePassManager.logout();
        }
        if (mUserSecurity != null) {
            mUserSecurity.clearUserSecurity();
            mUserSecurity.storeUserSecurity(this);
        }
        ((ApplicationHelper) getApplicationContext()).setLogin(false);
        isLogin = false;
        dismissLoginDialog();
    }

    /**
     * Builds this device from mUserSecurity and registers it with the cached UserSecurity; it
     * blocks until the server answers, so callers run it off the UI thread.
     */
    public boolean makeDevice() {
        DeviceItem device = createNewDevice(mUserSecurity);
        UserSecurity userSecurity = ((ApplicationHelper) getApplication())
                .getCachedUserSecurity();
        return registerDevice(device, userSecurity);
    }

    /**
     * Adobe Pass path, called after authorization succeeds: mUserSecurity itself is the request
     * input. A success merges the reply into it, caches it, clears the parental controls date so
     * they are fetched again, and continues with getUserDevices; a failure clears the
     * authorization date and shows an error whose OK calls closeLoginProvider.
     */
    private void postUserCreation() {
        AppLogger.d(TAG, "postUserCreation() wizardActivity");
        try {
            AppLogger.i("LOGIN_FLOW", "Called Post User Creation ");
            UserCreationCallback callback = new UserCreationCallback() {

                @Override
                public void onRequestSuccess(UserSecurity userSecurity) {
                    mUserSecurity = mUserSecurity.merge(userSecurity);
                    ((ApplicationHelper) getApplication())
                            .setCachedUserSecurity(mUserSecurity);
                    ((ApplicationHelper) getApplication())
                            .setParentalControlsUpdateDate(null);
                    AppLogger.i("LOGIN_FLOW",
                            "Registration Success : isNewUser = "
                                    + mUserSecurity.isNewUser());
                    getUserDevices();

                }

                @Override
                public void onRequestFailed(
                        D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode) {
                    AppLogger.e("LOGIN_FLOW",
                            "Post User Registraion FAILED !! "
                                    + statusCode.getMsg());
                    ((ApplicationHelper) getApplication())
                            .setAuthZUpdateDate(null);
                    showServerError("Failed Authentication",
                            new ReflectiveAction<WizardActivity>(
                                    WizardActivity.this,
                                    closeLoginDialogMethod));
                }
            };

            UserCreationHttpRequest request;

            // The request class follows the Adobe flag, which authorizationStatusUpdate sets to
            // true just before calling here.
            if (mUserSecurity.isAdobePass()) {
                request = new AdobePassUserCreationHttpRequest(
                        D3ApiHttpRequest.getProvider(Providers.getProvider()),
                        callback);
            } else {
                request = new D3UserCreationHttpRequest(
                        D3ApiHttpRequest.getProvider(Providers.getProvider()),
                        callback);
            }

            request.createUserAccount(mUserSecurity, mAdobePassManager);

        } catch (Exception e) {
            dismissLoginDialog();
            AppLogger.e(TAG, "postUserRegistration", e);
        }
    }

    /**
     * Credential path from loginSubmit: the separate input object is sent, and a success is merged
     * into the static mUserSecurity and cached before devices are listed. A failure logs the user
     * out fully and shows an error without a close action.
     */
    private void postUserCreation(UserSecurity inputUserSecurity) {
        AppLogger.d(TAG, "postUserCreation() wizardActivity");
        try {
            AppLogger.i("LOGIN_FLOW", "Called Post User Creation ");
            UserCreationCallback callback = new UserCreationCallback() {

                @Override
                public void onRequestSuccess(UserSecurity userSecurity) {
                    mUserSecurity = mUserSecurity.merge(userSecurity);
                    ((ApplicationHelper) getApplication())
                            .setCachedUserSecurity(mUserSecurity);
                    ((ApplicationHelper) getApplication())
                            .setParentalControlsUpdateDate(null);
                    // The server-issued user id is copied for the later registration tracking
                    // event.
                    matUserSecurity.setUserID(userSecurity.getUserID());
                    AppLogger.i("LOGIN_FLOW",
                            "Registration Success : isNewUser = "
                                    + mUserSecurity.isNewUser());
                    getUserDevices();
                }

                @Override
                public void onRequestFailed(
                        D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode) {
                    invalidateUser(true);
                    AppLogger.e("LOGIN_FLOW",
                            "Post User Registraion FAILED !! "
                                    + statusCode.getMsg());
                    ((ApplicationHelper) getApplication())
                            .setAuthZUpdateDate(null);
                    showServerError("Failed Authentication");
                }
            };

            UserCreationHttpRequest request;

            if (inputUserSecurity.isAdobePass()) {
                request = new AdobePassUserCreationHttpRequest(
                        D3ApiHttpRequest.getProvider(Providers.getProvider()),
                        callback);
            } else {
                request = new D3UserCreationHttpRequest(
                        D3ApiHttpRequest.getProvider(Providers.getProvider()),
                        callback);
            }

            request.createUserAccount(inputUserSecurity, mAdobePassManager);

        } catch (Exception e) {
            dismissLoginDialog();
            AppLogger.e(TAG, "postUserRegistration", e);
        }


    }

    /**
     * The showing check runs on the calling thread while the dismissal runs on the UI thread; the
     * field is nulled there, so every later show path recreates the dialog.
     */
    protected void dismissLoginDialog() {
        AppLogger.d(TAG, "Attempting to dismiss dialog");
        if (loginDialog != null && loginDialog.isShowing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                        loginDialog = null;
                    }
                }
            });
        } else {
            AppLogger
                    .i(TAG, "Tried to dismiss Dialog and it was not dismissable");
        }
    }

    /**
     * Describes this device for registration using the manufacturer as name, the SDK string as OS
     * version, the codename as platform description and the app's versionName as platform version;
     * if the package lookup fails the platform version is simply left unset.
     */
    private DeviceItem createNewDevice(UserSecurity userSecurity) {
        DeviceItem device = new DeviceItem();
        device.setAvailable(true);
        device.setCurrent(true);
        device.setDeviceID(userSecurity.getDeviceID());

        device.setDeviceName(Build.MANUFACTURER);
        device.setOperatingSystemVersion(Build.VERSION.SDK);
        device.setPlatform(Platform.getTypeForFeedback(WizardActivity.this));
        device.setPlatformDescription(Build.VERSION.CODENAME);
        try {
            device.setPlatformVersion(getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        device.setUndo(false);
        return device;
    }

    /**
     * Turns the asynchronous registration into a blocking call: a latch of one is released by
     * either callback and the outcome comes back through requestSuccess. The method is
     * synchronized so overlapping registrations cannot mix their results in that field. If an
     * exception escapes, whatever requestSuccess held before is returned.
     */
    private synchronized boolean registerDevice(DeviceItem dev,
                                                UserSecurity userAccount) {
        try {
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            DeviceManagementHttpRequest mDeviceManagementHttpRequest = new DeviceManagementHttpRequest(
                    userAccount, D3ApiHttpRequest.getProvider(Providers
                    .getProvider()), new DeviceManagementCallback() {

                @Override
                public void onRequestFailed(
                        D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode,
                        D3APIError responseContent) {
                    AppLogger.e(TAG,
                            "registerDevice onRequestFailed "
                                    + statusCode.getMsg());
                    requestSuccess = false;
                    countDownLatch.countDown();
                }

                @Override
                public void onRequestSuccess(DeviceItem[] deviceItems) {
                    requestSuccess = true;
                    countDownLatch.countDown();
                }
            });

            mDeviceManagementHttpRequest.registerDevice(dev);
            countDownLatch.await();
        } catch (Exception e) {
            AppLogger.e(TAG, "createDevice", e);
        }
        return requestSuccess;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the displayed child under FLIPPER_TAB; onCreate shows it again and may reload the
        // web login from it.
        outState.putInt(FLIPPER_TAB, viewFlipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back works only on the nodes listed in isBackActionSupported; on the device, account and
        // confirmation nodes it does nothing, so the user must use the buttons there.
        if (isBackActionSupported(viewFlipper.getDisplayedChild())) {
            if (viewFlipper.getDisplayedChild() == WELCOME_VIEWNODE
                    || viewFlipper.getDisplayedChild() == WELCOME_VIEWNODE) {
                if (AppConfig.getInstance().getDeepLinkDTO() != null) {
                    setResult(RESULT_CANCEL_FROM_DEEP_LINK);
                    finish();
                }
                super.onBackPressed();
            } else if (viewFlipper.getDisplayedChild() == TERMS_CONDITIONS_VIEWNODE) {
                WizardActivityReporting.getInstance()
                        .reportRegistrationAccInfoViewed();
                WizardActivityReporting.getInstance()
                        .reportRegistrationStarted();
                showViewNode(ACCOUNT_VIEWNODE);
            } else if (viewFlipper.getDisplayedChild() == ADOBE_LOGIN_VIEWNODE) {
                affiliate = null;
                ((ApplicationHelper) getApplication())
                        .persistAffiliate(affiliate);
                mUserSecurity.setMvpdid(null);
                mAdobePassManager.setSelectedProvider(null);
                mAdobePassManager.checkAuthentication();
                showViewNode(TELEVISION_PROVIDERS_VIEWNODE);
            } else if (viewFlipper.getDisplayedChild() == LOGIN_VIEWNODE) {
                affiliate = null;
                ((ApplicationHelper) getApplication())
                        .persistAffiliate(affiliate);
                mUserSecurity.setMvpdid(null);
                showViewNode(TELEVISION_PROVIDERS_VIEWNODE);
            } else if (viewFlipper.getDisplayedChild() == TELEVISION_PROVIDERS_VIEWNODE) {
                affiliate = null;
                ((ApplicationHelper) getApplication())
                        .persistAffiliate(affiliate);
                mUserSecurity.setMvpdid(null);
                doShowViewNode(WELCOME_VIEWNODE);
            } else if (viewFlipper.getDisplayedChild() == TELEVISION_PROVIDERS_LISTNODE) {
                showViewNode(TELEVISION_PROVIDERS_VIEWNODE);
            } else {
                viewFlipper.showPrevious();
                if (viewFlipper.getDisplayedChild() == WELCOME_VIEWNODE
                        && account_bar != null) {
                    account_bar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lists the nodes on which back navigation is allowed; the device, account and confirmation
     * nodes are absent.
     */
    private boolean isBackActionSupported(int screen) {
        return screen == WELCOME_VIEWNODE ||
                screen == TELEVISION_PROVIDERS_VIEWNODE ||
                screen == LOGIN_VIEWNODE ||
                screen == TERMS_CONDITIONS_VIEWNODE ||
                screen == ADOBE_LOGIN_VIEWNODE ||
                screen == TELEVISION_PROVIDERS_LISTNODE;
    }

    /**
     * Runs every check on the account form and marks each failure. Empty email, zip and phone are
     * allowed, a zip of 1 to 4 characters fails, and the terms box must be ticked. On success the
     * update is sent and the confirmation node is shown at once, without waiting for the server's
     * reply.
     */
    private void validateForm() {

        ok = true;

        if (!checkemail(emailaddr.getText().toString())) {
            showError(true, "email");
            ok = false;
        }

        // Confirm-email mismatch marks the same email labels as an invalid address.
        if (!checkemail(emailaddr.getText().toString(), emailaddr_confirm
                .getText().toString())) {
            showError(true, "email");
            ok = false;
        }
        if (zip.getText().length() > 0 && zip.getText().length() < 5) {
            showError(true, "zip");
            ok = false;
        }
        if (!terms_chkbox.isChecked()) {
            showError(true, "terms");
            ok = false;
        }

        // Only a non-empty phone number is checked, and it is checked on getTextContent rather
        // than on getText.
        if (phonenumber.getText().length() != 0) {
            if (!isValidPhoneNumber(phonenumber.getTextContent())) {
                showError(true, "phone");
                ok = false;
            }
        }

        if (ok) {
            updateAccountInfo(emailaddr.getText().toString().trim(),
                    phonenumber.getText().toString().trim(), zip.getText()
                            .toString().trim(), TextUtils.getString(
                            getApplicationContext(), R.string.newsletter),
                    subscribe_chkbox.isChecked(), TextUtils.getString(
                            getApplicationContext(), R.string.survey),
                    survey_chkbox.isChecked());
            showError(false, "");
            closeKeyboard();
            showViewNode(REGISTRATION_CONFIRMATION_VIEWNODE);
        }

    }

    /**
     * Sends the contact details and newsletter and survey choices for the cached user. A success
     * marks the returned record registered, reports registration completion and sends the tracking
     * event; a failure is only logged, and the user is already on the confirmation node by then.
     */
    public void updateAccountInfo(String email, String phone, String zipcode,
                                  String sub, boolean enable, String survey, boolean surveyEnable) {
        UserSecurity userSecurity = ((ApplicationHelper) getApplication())
                .getCachedUserSecurity();

        AccountInfoHttpRequest mAccountInfoHttpRequest = new AccountInfoHttpRequest(
                userSecurity, D3ApiHttpRequest.getProvider(Providers
                .getProvider()), true, new AccountInfoCallback() {

            @Override
            public void onRequestFailed(
                    D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode,
                    D3APIError responseContent) {
                AppLogger.d("LOGIN_FLOW",
                        "updateAccountInfo success, NOT SET userSecurity.setAccountRegistered");
            }

            @Override
            public void onRequestSuccess(UserSecurity result,
                                         D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode) {
                AppLogger.d("LOGIN_FLOW",
                        "updateAccountInfo success, userSecurity.setAccountRegistered(true)");
                result.setAccountRegistered(true);
                isRegistration = true;
                reportRegistrationCompleted();
                // Submit Data for MAT Registration Event to MobileAppTracking
                // API.
                submitMatRegistrationEvent(matUserSecurity);

            }
        });

        mAccountInfoHttpRequest.updateAccountInfo(email, phone, zipcode, sub,
                enable, survey, surveyEnable);
    }

    /**
     * Submit Data for MAT Registration Event to MobileAppTracking API.
     */
    private void submitMatRegistrationEvent(UserSecurity userSecurity) {
        // Email, user name and user id come from matUserSecurity fields filled by loginSubmit, the
        // creation callback and getAccountInfo; on the Adobe path the name is never filled there.
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setUserEmail(userSecurity.getEmailAddress());
        mobileAppTracker.setUserName(userSecurity.getUsername());
        mobileAppTracker.setUserId(userSecurity.getUserID());
        mobileAppTracker.measureAction("registration");
    }

    /**
     * An empty email counts as valid because the field is optional; anything else must match
     * EMAIL_ADDRESS_PATTERN in full, since matches() rather than find() is used.
     */
    public boolean checkemail(String email) {
        if (email.length() == 0) {
            return true;
        }
        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
        return matcher.matches();

    }

    public boolean checkemail(String email, String email_confirm) {
        // An email equal to the hint text is treated as a match without comparing the two fields.
        if (email
                .equalsIgnoreCase(TextUtils.getString(getApplicationContext(),
                        R.string.email_editbox)))
            return true;
        if (emailaddr.getText()
                .toString()
                .equalsIgnoreCase(emailaddr_confirm.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts an empty string or a number of at least 10 characters in one of four formats:
     * 5551234567, (555) 123-4567, (555)123-4567 or 555-123-4567. Null, "123" and 555.123.4567 are
     * all rejected.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        boolean check = false;
        if (phoneNumber != null && phoneNumber.length() == 0) {
            check = true;
        } else if (phoneNumber != null && phoneNumber.length() >= 10) {
            if (phoneNumber.matches("\\d{10}")) {
                check = true;
            } else if (phoneNumber.matches("\\(\\d{3}\\) \\d{3}-\\d{4}")) {
                check = true;
            } else if (phoneNumber.matches("\\(\\d{3}\\)\\d{3}-\\d{4}")) {
                check = true;
            } else if (phoneNumber.matches("\\d{3}-\\d{3}-\\d{4}")) {
                check = true;
            } else {
                check = false;
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * With show true, the banner is made visible and only the label for the given type turns red,
     * so repeated calls build up several red labels; with show false, the banner is hidden and
     * every label is reset to white.
     */
    public void showError(boolean show, String type) {
        if (show) {
            findViewById(R.id.acc_err_text).setVisibility(View.VISIBLE);
            if (type.equalsIgnoreCase("email")) {
                ((TextView) findViewById(R.id.email_text))
                        .setTextColor(Color.RED);
                ((TextView) findViewById(R.id.confirmemail_text))
                        .setTextColor(Color.RED);
            }
            if (type.equalsIgnoreCase("zip")) {
                ((TextView) findViewById(R.id.zip_text))
                        .setTextColor(Color.RED);
            }
            if (type.equalsIgnoreCase("phone")) {
                ((TextView) findViewById(R.id.phonenumber_text))
                        .setTextColor(Color.RED);
            }
            if (type.equalsIgnoreCase("terms")) {
                ((TextView) findViewById(R.id.terms_text))
                        .setTextColor(Color.RED);
            }

        } else {
            findViewById(R.id.acc_err_text).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.email_text))
                    .setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.confirmemail_text))
                    .setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.zip_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.phonenumber_text))
                    .setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.terms_text))
                    .setTextColor(Color.WHITE);

        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The buffering listener is attached only once the player is prepared; it does nothing
        // here.
        mp.setOnBufferingUpdateListener(this);

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // do nothing
    }

    /**
     * Fetches the cached user's account. A record that is unregistered and has neither email nor
     * zip gets parental controls fetched and the account form opened; any other record, marked
     * registered locally when needed, completes login and reports success. On failure a login
     * failure is recorded and the user is logged out or shown the error.
     */
    public void getAccountInfo() {
        final ApplicationHelper applicationHelper = (ApplicationHelper) getApplication();
        AppLogger.i("LOGIN_FLOW", "Getting Account information  ");

        try {

            UserSecurity userSecurity = applicationHelper
                    .getCachedUserSecurity();

            AccountInfoHttpRequest mAccountInfoHttpRequest = new AccountInfoHttpRequest(
                    userSecurity, D3ApiHttpRequest.getProvider(Providers
                    .getProvider()), new AccountInfoCallback() {

                @Override
                public void onRequestSuccess(UserSecurity userSecurity,
                        D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode) {
                    AppLogger.d(TAG, "CODE " + statusCode.getCode());
                    // Contact details are copied for the tracking event before any branch runs, so
                    // both branches send the same values.
                    matUserSecurity.setEmailAddress(userSecurity.getEmailAddress());
                    matUserSecurity.setPhoneNumber(userSecurity.getPhoneNumber());
                    matUserSecurity.setZipCode(userSecurity.getZipCode());
                    // Suppressed rows are hidden before the account form can appear, so the form
                    // never shows fields this affiliate excludes.
                    hideSuppressedFields();
                    AppLogger.d(
                            "LOGIN_FLOW",
                            "userSecurity.isAccountRegistered() "
                                    + userSecurity.isAccountRegistered());
                    // isNullOrEmpty treats the server placeholders as missing, so an email of "no
                    // email" with zip "no zipcode" still counts as insufficient.
                    if (!userSecurity.isAccountRegistered()
                            && isNullOrEmpty(userSecurity.getEmailAddress())
                            && isNullOrEmpty(userSecurity.getZipCode())) {

                        AppLogger
                                .i("LOGIN_FLOW",
                                        "Insufficient Account information ");
                        getParentalControls();
                        updateUserData(userSecurity);
                    } else {
                        if (!userSecurity.isAccountRegistered()) {
                            userSecurity.setAccountRegistered(true);
                            updateUserData(userSecurity);
                        }
                        AppLogger.i("LOGIN_FLOW",
                                "User Account All Good : ");
                        completeLogin();
                        setResultCode(true);
                    }
                }

                @Override
                public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode, D3APIError responseContent) {
                    AppLogger.e(TAG, "getAccountInfo onRequestFailed"
                            + statusCode.getMsg());
                    setResultCode(false);

                    // An error that requires logout logs the user out and then re-registers this
                    // activity as the manager callback, so later Adobe Pass events still reach the
                    // wizard.
                    if (applicationHelper.isLogoutRequired(responseContent)) {
                        applicationHelper.logoutUser(WizardActivity.this);
                        resetAdobeManagerCallback();
                    } else {
                        showServerError(statusCode.getMsg());
                    }

                }

            });
            mAccountInfoHttpRequest.getAccountInfo();

        } catch (Exception e) {
            AppLogger.e(TAG, "getAccountInformation", e);
        }
    }

    private void resetAdobeManagerCallback() {
        mAdobePassManager.setCallback(this);
    }

    /**
     * Server placeholder strings count as empty: "no zipcode" and "no email" both return true, as
     * do null and "".
     */
    private boolean isNullOrEmpty(String testStr) {
        return testStr == null || "".equals(testStr)
                || "no zipcode".equals(testStr) || "no email".equals(testStr);
    }

    /**
     * Packs the content ids and GET_USER_REQUEST set to 1 into the result intent with the current
     * resultCode, and finishes only when finishActivity is true; every path back to the caller
     * ends here.
     */
    private void navigateToCallingActivity(boolean finishActivity, int playContentId, int playContentMediaId) {

        Intent navigationIntent = new Intent();

        navigationIntent.putExtra(EXTRAS.PLAY_CONTENT_ID.name(), playContentId);
        navigationIntent.putExtra(EXTRAS.PLAY_CONTENT_MEDIA_ID.name(), playContentMediaId);
        navigationIntent.putExtra(EXTRAS.GET_USER_REQUEST.name(), 1);
        setResult(resultCode, navigationIntent);

        if (finishActivity) {
            finish();
        }
    }

    /**
     * Success records the login code and, the first time in the app, fetches the popup messages on
     * the UI thread, which return to the caller later; once a message has been shown it returns to
     * the caller at once and starts the content service. Failure only records the code and does
     * not finish.
     */
    private void setResultCode(boolean loginSuccessful) {
        if (loginSuccessful) {
            resultCode = RESULT_LOGIN_SUCCESS;
            loggedinplay = true;

            if(!((ApplicationHelper) getApplication()).isHasShownMessage()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitMessageRequest();
                    }
                });
            }
            else {
                navigateToCallingActivity(true, playContentId, playContentMediaId);
                startTheStarzContentService();
            }
        } else {
            resultCode = RESULT_LOGIN_FAILURE;
            loggedinplay = false;
        }
    }

    private void submitMessageRequest() {
        ((ApplicationHelper) getApplication()).setHasShownMessage(true);
        if (loginDialog == null) {
            loginDialog = new ProgressDialog(this);
        }
        if (!loginDialog.isShowing()) {
            loginDialog.setMessage(getString(R.string.loggingin));
            loginDialog.show();
        }

        // With no pending deep link, messages are fetched and the answer goes to MsgHandler; with
        // a deep link the fetch is skipped, the delete flag is cleared and the wizard returns to
        // the caller at once.
        if (AppConfig.getInstance().getDeepLinkDTO() == null) {
            MessageListener messageListener = new MessageListener();

            //submit the message request
            messageListener.submitMessageRequest(new MsgHandler(this),
                    this, RequestBase.GET_MESSAGES, null);
        }
        else  {
            dismissLoginDialog();
            AppConfig.getInstance().setDeleteMessage(false);
            startTheStarzContentService();
            navigateToCallingActivity(true, playContentId, playContentMediaId);
        }
    }

    /**
     * Starts the content service only for a logged-in user; when playlistNeedsMigration returns
     * true, an EXTRA_HOST value overrides the service's host.
     */
    private void startTheStarzContentService() {

        ApplicationHelper applicationHelper = (ApplicationHelper) getApplication();
        if (applicationHelper.isLogin()) {
            Intent starzContentServiceIntent = new Intent(getApplicationContext(),
                    StarzContentService.class);

            //override the host if necessary
            if (playlistNeedsMigration()) {
                starzContentServiceIntent.putExtra("EXTRA_HOST", "https://play-api-qa.example/api/Play/v3/");
            }

            getApplicationContext().startService(starzContentServiceIntent);
        }
    }

    /**
     * Scans the message list: Popup messages become the current message and supply image URIs,
     * landscape or portrait keys on tablets and any image on handsets; System messages may set the
     * banner-disable flag. Found images are then loaded for a logged-in user, otherwise control
     * goes back to the caller.
     */
    private void setMessageResponse(MessageResponse messageResponse) {

        //dismiss the progress dialog
        dismissLoginDialog();

        boolean isImageFound = false;

        //did we get a message response?
        if (messageResponse != null) {
            List<MessageOuter> messages = messageResponse.getMessages();

            //did we get a list of messages?
            if (messages != null) {
                 for (MessageOuter messageOuter : messages) {
                    if (messageOuter.getMessage().getType()
                            .equalsIgnoreCase("Popup")) {
                        // When several popups arrive, each overwrites the current message, so the
                        // last one is the one shown.
                        AppConfig.getInstance().setCurrentMessage(messageOuter);
                        List<MessageProperties> messageProperties = messageOuter.getMessage().getMessageProperties();
                        for (MessageProperties messageProperties2 : messageProperties) {
                            if (messageProperties2.getType().equalsIgnoreCase("Image")) {
                                // look for landscape, portrait and/or handset
                                // image
                                if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
                                    if (messageProperties2.getKey()
                                            .equals("landscape")) {
                                        messageImageDTO.setLandscapeUri(StringUtil
                                                .removeHttpsFromURL(messageProperties2.getValue()));
                                        isImageFound = true;
                                    } else if (messageProperties2.getKey().equals(
                                            "portrait")) {
                                        messageImageDTO.setPortraitUri(StringUtil
                                                .removeHttpsFromURL(messageProperties2.getValue()));
                                        isImageFound = true;
                                    }
                                } else {
                                    messageImageDTO.setHandsetUri(StringUtil
                                            .removeHttpsFromURL(messageProperties2.getValue()));
                                    isImageFound = true;
                                }
                            }
                        }
                    } else if (messageOuter.getMessage().getType()
                            .equalsIgnoreCase("System")) {
                        List<MessageProperties> messageProperties = messageOuter
                                .getMessage().getMessageProperties();
                        for (MessageProperties messageProperties2 : messageProperties) {
                            if (messageProperties2.getKey()
                                    .equalsIgnoreCase("DisableFreeBanners")) {
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case; any other value, including "yes", disables nothing.
                                boolean disableBanners = Boolean.parseBoolean(messageProperties2.getValue());
                                AppConfig.getInstance().setDisableBanners(
                                        disableBanners);
                            }
                        }
                    }
                }
                // Image loads are asynchronous and their Target callbacks finish the flow, so a
                // progress dialog is kept up meanwhile.
                if (((ApplicationHelper) getApplication()).isLogin()
                        && isImageFound) {
                    loadMessageImages();
                    if (loginDialog == null) {
                        loginDialog = new ProgressDialog(this);
                        loginDialog.setMessage(getString(R.string.loggingin));
                        loginDialog.show();
                    }
                } else {
                    navigateToCallingActivity(true, playContentId, playContentMediaId);
                }
            }
        }
    }

    /**
     * Shows the tablet dialog only once and only when the image for the configured orientation has
     * arrived; in landscape, a portrait load that lands first does nothing and the landscape load
     * that follows opens the dialog.
     */
    private void doLaunchTabletMessage() {
        // by the time we get here we have downloaded the images, if they
        // exist... launch the dialog
        if (messageDialog == null) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (messageImageDTO.getLandscapeImage() != null) {
                    launchMessageDialog(messageImageDTO.getLandscapeImage());
                }
            } else {
                if (messageImageDTO.getPortraitImage() != null) {
                    launchMessageDialog(messageImageDTO.getPortraitImage());
                }
            }
        }
    }

    /**
     * Starts a Picasso load for each known URI; tablets may load both portrait and landscape,
     * handsets only the handset image, and each Target continues the flow on completion.
     */
    private void loadMessageImages() {
        if (messageImageDTO != null) {
            if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
                if (messageImageDTO.getPortraitUri() != null) {
                    Picasso.with(this).load(messageImageDTO.getPortraitUri())
                            .into(portraitTarget);
                }
                if (messageImageDTO.getLandscapeUri() != null) {
                    Picasso.with(this).load(messageImageDTO.getLandscapeUri())
                            .into(landscapeTarget);
                }
            } else {
                if (messageImageDTO.getHandsetUri() != null) {
                    String url = messageImageDTO.getHandsetUri();
                    String noHttpsURL = StringUtil.removeHttpsFromURL(url);
                    Picasso.with(this).load(noHttpsURL)
                            .into(handsetTarget);
                }
            }
        }
    }

    /**
     * The dialog is committed with commitAllowingStateLoss because image callbacks can arrive
     * after the activity's state was saved, when a plain commit would throw.
     */
    private void launchMessageDialog(Bitmap image) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        //create the dialog and assign the bitmap
        //and message (if it exists)
        messageDialog = new MessageDialog();
        messageDialog.setImageBitmap(image);
        messageDialog.setMessage(AppConfig.getInstance().getCurrentMessage());
        ft.add(messageDialog, MessageDialog.MESSAGE_DIALOG);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }


    /**
     * A null message is treated as one to keep. A deletable message is deleted on the server
     * first, with the reply routed to MsgHandler; otherwise the content service starts and the
     * wizard returns to the caller.
     */
    @Override
    public void onDismissMessageDialog(DialogFragment dialog, MessageOuter message) {

        ((ApplicationHelper) getApplication()).setHasShownMessage(true);
        boolean doNotDelete;
        if (message == null) {
            doNotDelete = true;
        } else {
            doNotDelete = message.isDoNotDelete();
        }

        if (!doNotDelete) {
            if (loginDialog == null) {
                loginDialog = new ProgressDialog(this);
            }
            loginDialog.setMessage(getString(R.string.loggingin));
            loginDialog.show();
            MessageListener messageListener = new MessageListener();

            //submit the message delete request
            messageListener.submitMessageRequest(new MsgHandler(this),
                    this, RequestBase.DELETE_MESSAGE, message);

        } else {
            startTheStarzContentService();
            navigateToCallingActivity(true, playContentId, playContentMediaId);
        }
    }

    /**
     * The Targets are fields because Picasso keeps only weak references to them, and a local
     * Target could be collected before the image arrives.
     */
    private Target portraitTarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // nothing to do
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            dismissLoginDialog();
            messageImageDTO.setPortraitImage(bitmap);
            doLaunchTabletMessage();
        }

        // A failed tablet image skips the message entirely and returns to the caller, even if the
        // other orientation loaded.
        @Override
        public void onBitmapFailed(Drawable placeHolderDrawable) {
            dismissLoginDialog();
            navigateToCallingActivity(true, playContentId, playContentMediaId);
        }
    };

    private Target landscapeTarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // nothing to do
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            dismissLoginDialog();
            messageImageDTO.setLandscapeImage(bitmap);
            doLaunchTabletMessage();
        }

        @Override
        public void onBitmapFailed(Drawable placeHolderDrawable) {
            dismissLoginDialog();
            navigateToCallingActivity(true, playContentId, playContentMediaId);
        }
    };

    private Target handsetTarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // nothing to do
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            dismissLoginDialog();
            messageImageDTO.setHandsetImage(bitmap);
            // Handsets have one image, so the dialog opens as soon as it loads, without an
            // orientation check.
            launchMessageDialog(messageImageDTO.getHandsetImage());
        }

        @Override
        public void onBitmapFailed(Drawable placeHolderDrawable) {
            AppLogger.println(TAG + " onBitmapFailed");
            dismissLoginDialog();
            navigateToCallingActivity(true, playContentId, playContentMediaId);
        }
    };

    /**
     * Receives message service replies while holding the activity only weakly, so a pending reply
     * does not keep a finished wizard in memory. An empty list returns to the caller, a non-empty
     * one is processed, and errors return to the caller. Only a successful delete starts the
     * content service.
     */
    public static class MsgHandler extends
            WeakReferenceHandler<WizardActivity> {

        public MsgHandler(WizardActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(WizardActivity reference, Message msg) {
            switch (msg.what) {
                case ServiceConstants.MESSAGE_COMPLETED:
                    AppLogger.log(TAG, "MESSAGE_COMPLETED", Log.INFO);
                    MessageResponse messageResponse = (MessageResponse) msg.obj;

                    //do we have any messages?
                    if (messageResponse.getMessages() != null) {
                        // A reply whose message list is null matches neither branch and changes
                        // nothing.
                        if (messageResponse.getMessages().size() == 0) {
                            reference.dismissLoginDialog();
                            reference.navigateToCallingActivity(true, reference.playContentId, reference.playContentMediaId);
                        } else {
                            reference.setMessageResponse(messageResponse);
                        }
                    }

                    break;
                case ServiceConstants.MESSAGE_ERROR:
                    AppLogger.log(TAG, "MESSAGE_ERROR", Log.INFO);
                    Exception exception = (Exception) msg.obj;
                    reference.dismissLoginDialog();
                    reference.navigateToCallingActivity(true, reference.playContentId, reference.playContentMediaId);
                    break;
                case ServiceConstants.MESSAGE_DELETE_COMPLETED:
                    AppLogger.log(TAG, "MESSAGE_DELETE_COMPLETED", Log.INFO);
                    reference.dismissLoginDialog();
                    AppConfig.getInstance().setDeleteMessage(false);
                    reference.startTheStarzContentService();
                    reference.navigateToCallingActivity(true, reference.playContentId, reference.playContentMediaId);
                    break;
                case ServiceConstants.MESSAGE_DELETE_ERROR:
                    AppLogger.log(TAG, "MESSAGE_DELETE_ERROR", Log.INFO);
                    reference.dismissLoginDialog();
                    AppConfig.getInstance().setDeleteMessage(false);
                    reference.navigateToCallingActivity(true, reference.playContentId, reference.playContentMediaId);
                    break;
                default:
                    AppLogger.log(TAG,
                            "Unexpected result code: " + msg.what, Log.ERROR);
                    break;
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Keeps the message image holder, and the bitmaps it may hold, across configuration
        // changes.
        return messageImageDTO;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a tablet with the message dialog up, the dialog is dismissed and opened again with
        // the image for the orientation in config.
        if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
            if (messageDialog != null) {
                messageDialog.dismiss();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    launchMessageDialog(messageImageDTO.getLandscapeImage());
                } else {
                    launchMessageDialog(messageImageDTO.getPortraitImage());
                }

            }
        }
    }

    /**
     * Marks the user logged in and stores mUserSecurity. Parental controls are fetched and the
     * device screen's list is cleared. Listeners are notified and success is reported. It does not
     * finish the activity; callers follow it with setResultCode(true).
     */
    private void completeLogin() {
        AppLogger
                .i("LOGIN_FLOW",
                        "Completing Login Process...and exiting to the application ");

        getParentalControls();
        DeviceListAdapter devicesAdapter;
        if (deviceListView.getAdapter() == null) {
            devicesAdapter = null;
        } else {
            devicesAdapter = (DeviceListAdapter) deviceListView.getAdapter();
        }

        if (devicesAdapter != null && devicesAdapter.getDevice() != null) {
            devicesAdapter.getDevice().clear();
        }

        ((ApplicationHelper) getApplicationContext()).setLogin(true);
        ApplicationHelper.inWizard = false;
        mUserSecurity.storeUserSecurity(this);
        ((ApplicationHelper) getApplicationContext()).notifyLogin();
        WizardActivityReporting.getInstance().reportLoginSuccess();
    }

    /**
     * Opens the account form on the UI thread and pre-fills it from the server record, leaving a
     * field empty when it holds a placeholder such as "no email", "no phone number" or "no
     * zipcode"; the two checkboxes take the record's newsletter and survey flags.
     */
    protected void updateUserData(final UserSecurity userSecurity) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WizardActivityReporting.getInstance()
                        .reportRegistrationAccInfoViewed();
                WizardActivityReporting.getInstance()
                        .reportRegistrationStarted();
                showViewNode(ACCOUNT_VIEWNODE);
                Spanned newsText = Html
                        .fromHtml(TextUtils.getString(
                                getApplicationContext(),
                                R.string.newsletter_text));
                newsletterText.setText(newsText);

                if (userSecurity != null) {
                    if (userSecurity.getEmailAddress() != null
                            && !userSecurity.getEmailAddress().equalsIgnoreCase("no email")) {
                        emailaddr.setText(userSecurity.getEmailAddress());
                    }
                    if (userSecurity.getPhoneNumber() != null
                            && !userSecurity.getPhoneNumber().equalsIgnoreCase("no phone number")) {
                        phonenumber.setText(userSecurity.getPhoneNumber());
                    }
                    if (userSecurity.getZipCode() != null
                            && !userSecurity.getZipCode().equalsIgnoreCase("no zipcode")) {
                        zip.setText(userSecurity.getZipCode());
                    }
                    subscribe_chkbox
                            .setChecked(userSecurity.isNewsletterEnabled());
                    survey_chkbox
                            .setChecked(userSecurity.isSurveyEnabled());
                }
            }
        });
    }

    public void getParentalControls() {
        try {

            // The local variable shadows the static mUserSecurity; the request uses the cached
            // copy held by ApplicationHelper.
            UserSecurity mUserSecurity = ((ApplicationHelper) getApplication())
                    .getCachedUserSecurity();

            ParentalControlsHttpRequest mParentalControlsHttpRequest = new ParentalControlsHttpRequest(
                    mUserSecurity, D3ApiHttpRequest.getProvider(Providers
                    .getProvider()),
                    new ParentalControlsCallback() {

                        // A failed fetch is silently ignored, leaving whatever parental controls
                        // ApplicationHelper already held.
                        @Override
                        public void onRequestFailed(
                                D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode,
                                D3APIError responseContent) {
                        }

                        @Override
                        public void onRequestSuccess(
                                List<ParentalControl> movieControls,
                                List<ParentalControl> tvControls) {
                            AppLogger.d(TAG, "CODE " + movieControls.size());
                            AppLogger.d(TAG, "CODE " + tvControls.size());
                            ((ApplicationHelper) getApplicationContext())
                                    .setParentalControls(movieControls,
                                            tvControls);
                        }

                    });
            mParentalControlsHttpRequest.getParentalControls();
        } catch (Exception e) {
            AppLogger.e(TAG, "getParentalControls", e);
        }
    }

    /**
     * Reports each distinct failure message once, attributing it to the tapped provider or else to
     * the persisted one, with "" when neither exists. The dialog is skipped while the activity is
     * finishing, since showing it then could fail.
     */
    private void showServerErrorDialog(String message,
                                       View.OnClickListener okListener) {
        if (!(mMessage.equalsIgnoreCase(message))) {
            mMessage = message;
            MvpdAffiliate reportedAffiliate = selectedAffiliate != null ? selectedAffiliate : affiliate;
            WizardActivityReporting.getInstance().reportLoginFailure(
                    reportedAffiliate != null ? reportedAffiliate.getMvpdName() : "", message);
        }
        if (!isFinishing()) {
            showMessage(TextUtils.getString(this, R.string.server_error),
                    message,
                    TextUtils.getString(this, R.string.btn_ok), okListener);
        }
    }

    /**
     * Both dialog buttons forward to the same listener, which must tell OK from Cancel by the
     * clicked view's id.
     */
    private void showConfirmCloseDialog(final View.OnClickListener onClickListener) {
        View.OnClickListener cancelClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }

        };
        View.OnClickListener okClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }

        };
        showMessage(TextUtils.getString(getApplicationContext(),
                R.string.accInfo_close_confirm_title), TextUtils.getString(
                getApplicationContext(), R.string.accInfo_close_confirm_text),
                TextUtils.getString(getApplicationContext(), R.string.btn_ok),
                okClick,
                TextUtils.getString(getApplicationContext(),
                        R.string.btn_cancel), cancelClick);
    }

    /**
     * Lists the devices registered to the cached user and hands them to showDeviceManagement on
     * the UI thread. On failure the progress dialog goes, and a 408 client timeout shows the
     * server's message while other codes show a generic one; OK on either logs out and closes.
     */
    private void getUserDevices() {
        try {
            AppLogger.i("LOGIN_FLOW", "Called get User Devices ");

            UserSecurity userSecurity = ((ApplicationHelper) getApplication())
                    .getCachedUserSecurity();

            DeviceManagementHttpRequest mDeviceManagementHttpRequest = new DeviceManagementHttpRequest(
                    userSecurity, D3ApiHttpRequest.getProvider(Providers
                    .getProvider()),
                    new DeviceManagementCallback() {

                        @Override
                        public void onRequestSuccess(
                                final DeviceItem[] deviceItems) {
                            AppLogger.i("LOGIN_FLOW",
                                    "Successfully obtained deviceItems list. Number of registered devices "
                                            + deviceItems.length);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showDeviceManagement(deviceItems);
                                }
                            });
                        }

                        @Override
                        public void onRequestFailed(
                                D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode,
                                D3APIError responseContent) {
                            AppLogger
                                    .i("LOGIN_FLOW",
                                            "Fetching deviceItems list failure "
                                                    + statusCode.getMsg());
                            dismissLoginDialog();
                            //show the timeout error if the device list times out
                            if (statusCode.getCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                                AppLogger.d(TAG, "getUserDevices onRequestFailed " + statusCode.getMsg());
                                showServerError(
                                        statusCode.getMsg(),
                                        new ReflectiveAction<WizardActivity>(
                                                WizardActivity.this,
                                                closeLoginDialogMethod));
                            } else {
                                showServerError(
                                        "Failed Authentication",
                                        new ReflectiveAction<WizardActivity>(
                                                WizardActivity.this,
                                                closeLoginDialogMethod));
                            }
                        }

                    });
            mDeviceManagementHttpRequest.listDevices();

        } catch (Exception e) {
            AppLogger.e(TAG, "getUserDevices", e);
        }
    }

    /**
     * Sets deviceExists when any listed device id equals this device's id; the active count,
     * devices not marked undo, is only logged. A known device goes straight to account info;
     * otherwise this device is registered on a worker thread and the result continues on the UI
     * thread.
     */
    private void showDeviceManagement(final DeviceItem[] aDeviceItems) {
        AppLogger.i("LOGIN_FLOW", "Called showDevice management ");
        int activeDeviceCount = 0;
        for (DeviceItem device : aDeviceItems) {
            deviceExists = deviceExists
                    || device.getDeviceID().equalsIgnoreCase(
                    mUserSecurity.getDeviceID());
            if (!device.getUndo()) {
                activeDeviceCount++;
            }
        }
        AppLogger.i(
                "LOGIN_FLOW",
                "Active device count is  " + activeDeviceCount
                        + "    deviceExists : " + deviceExists
                        + "   Total Device Length " + aDeviceItems.length);
        if (deviceExists) {
            AppLogger.i("LOGIN_FLOW",
                    "Device Exists.. check account info ");
            getAccountInfo();
        } else {
            AppLogger
                    .i("LOGIN_FLOW",
                            "User has room for more devices... register device ");
            new Thread() {
                @Override
                public void run() {
                    final boolean registrationStatus = makeDevice();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (registrationStatus) {
                                getAccountInfo();
                            } else {
                                showServerError("Failed Authentication",
                                        new ReflectiveAction<WizardActivity>(WizardActivity.this,
                                                closeLoginDialogMethod));
                            }
                        }
                    });
                }
            }.start();
        }

    }

    /**
     * Public so ReflectiveAction can call it by the name held in closeLoginDialogMethod; it logs
     * out fully and closes the wizard.
     */
    public void closeLoginProvider() {
        invalidateUser(true);
        closeWizard();
    }

    /**
     * The progress dialog is dismissed before the error is shown so the two dialogs never overlap.
     */
    private void showServerError(String message, View.OnClickListener listener) {
        dismissLoginDialog();
        showServerErrorDialog(message, listener);
    }

    private void showServerError(String message) {
        showServerError(message, null);
    }

    /**
     * Reads the removed-devices list serialized under "devices", defaulting to a serialized empty
     * list; if deserialization throws an IOException, the previous list, initially empty, is
     * returned.
     */
    public List<DeviceItem> getStoredDevices() {
        if (deviceItems == null) {
            deviceItems = new ArrayList<DeviceItem>();
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_DEVICES_NAME,
                MODE_PRIVATE);
        try {
            deviceItems = (ArrayList<DeviceItem>) ObjectSerializer
                    .deserialize(prefs.getString("devices",
                            ObjectSerializer.serialize(new ArrayList<DeviceItem>())));
        } catch (IOException e) {
            AppLogger.e(TAG, "deviceItems", e);
        }
        return deviceItems;
    }

    /**
     * Copies the server devices, setting isCurrent by matching this device's id while fewer than 6
     * are in the list, then appends stored devices while the list has fewer than 5 entries.
     */
    public List<DeviceItem> createDeviceList(DeviceItem[] devices) {
        List<DeviceItem> deviceList = new ArrayList<DeviceItem>();
        for (DeviceItem device : devices) {
            if (deviceList.size() < 6) {
                if (device.getDeviceID().equalsIgnoreCase(
                        mUserSecurity.getDeviceID())) {
                    device.setCurrent(true);
                } else {
                    device.setCurrent(false);
                }
            }
            deviceList.add(device);
        }

        try {
            DeviceItem[] storedDevices = getStoredDevices().toArray(
                    new DeviceItem[0]);
            for (DeviceItem device : storedDevices) {
                if (deviceList.size() < 5) {
                    deviceList.add(device);
                }
            }
        } catch (Exception exception) {
        }

        // Each current device is swapped into index 0 as it is met, so when two are current the
        // later one ends up first.
        int i = 0;
        for (DeviceItem device : deviceList) {
            if (device.isCurrent()) {
                Collections.swap(deviceList, 0, i);
            }
            i++;
        }
        return deviceList;
    }

    /**
     * Hides the soft keyboard through the flipper's window token, which exists whatever node is
     * showing.
     */
    private void closeKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(viewFlipper.getApplicationWindowToken(),
                0);
    }

    /**
     * Switches nodes on the UI thread; runOnUiThread runs the change at once when already on that
     * thread and posts it otherwise, so callers on any thread may use it.
     */
    private void showViewNode(final int viewNode) {
        AppLogger.d(TAG, "showViewNode viewNode: " + viewNode + "     "
                + viewFlipper.getDisplayedChild());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowViewNode(viewNode);
            }
        });
    }

    /**
     * Does nothing when the node is already displayed, so repeated requests do not rebuild the
     * grid. The height is set before switching. Small screens update the account bar, large ones
     * hide the close button only on terms, and the grid, list and confirmation nodes then fill
     * their own content.
     */
    private void doShowViewNode(int viewNode) {
        if (viewNode != viewFlipper.getDisplayedChild()) {
            tryAdjustViewFlipperHeight(viewNode);
            viewFlipper.setDisplayedChild(viewNode);

            if (isNormalOrSmallScreen)
                showAccountBar(viewNode);

            else
                showWizardCloseButton(!(viewNode == TERMS_CONDITIONS_VIEWNODE));
            AppLogger.e(TAG, "HEALTH " + findViewById(R.id.acc_screen));

            if (viewNode == ACCOUNT_VIEWNODE && findViewById(R.id.acc_screen) != null) {
            }
            // Entering the grid reports a view, sets the flag that suppresses the login-notice
            // report in onCreate, and rebuilds the grid with an authentication check.
            if (viewNode == TELEVISION_PROVIDERS_VIEWNODE) {
                WizardActivityReporting.getInstance()
                        .reportTelevisionProviderViewed();
                mTelevisionProvider = true;
                setupAffiliatesGridView(true, null);

            } else if (viewNode == TELEVISION_PROVIDERS_LISTNODE) {
                setupAffiliatesListView();
            } else if (viewNode == REGISTRATION_CONFIRMATION_VIEWNODE) {
                AppLogger.d(TAG, "Displaying Registration Confirmation ViewNode");
                TextView pconView = (TextView) findViewById(R.id.pcon_body);
                String pconText = TextUtils.getString(
                        getApplicationContext(),
                        R.string.pcon_body);
                affiliate = ((ApplicationHelper) getApplication())
                        .restoreAffiliate();

                // Confirmation text depends on the affiliate: the friends affiliate gets a fixed
                // text, a media-authZ affiliate gets the ratings text with @mvpd replaced and its
                // name linked to the parental control URL scheme, and others get [Affiliate Name]
                // replaced.
                if (affiliate != null) {
                    if (affiliate.isFriendsAffiliate()) {
                        pconView.setText(TextUtils.getString(this,
                                R.string.strzset_affl));
                    } else {
                        String affiliateName = affiliate.getDisplayName();
                        if (affiliate.isMediaAuthZ()) {
                            pconView.setText(TextUtils
                                    .getString(this,
                                            R.string.ratings_text)
                                    .replace("@mvpd", affiliateName));
                            Pattern pattern = Pattern
                                    .compile(affiliateName);
                            String scheme = ApplicationHelper.MVPD_PARENTALCONTROL_URL;
                            Linkify.addLinks(pconView, pattern, scheme);
                        } else {
                            pconText = pconText.replace(
                                    "[Affiliate Name]", affiliateName);
                            pconView.setText(pconText);
                        }
                    }
                }

                // Media-authZ accounts show the maximum rating constants; others list the enabled
                // ratings and keep the layout's default text when the list comes back empty.
                if (((ApplicationHelper) getApplication()).isMediaAuthZRequired()) {
                    movieText.setText(ApplicationHelper.MAX_MPAA);
                    tvText.setText(ApplicationHelper.MAX_TV);
                    allowedheaderMax.setVisibility(View.VISIBLE);

                } else {
                    String movies = joinEnabledControls(
                            ((ApplicationHelper) getApplicationContext())
                                    .getMovieParentalControls(), ", ");
                    String tv = joinEnabledControls(
                            ((ApplicationHelper) getApplicationContext())
                                    .getTvParentalControls(), ", ");
                    if (!movies.equalsIgnoreCase("")) {
                        movieText.setText(movies);
                    }
                    if (!tv.equalsIgnoreCase("")) {
                        tvText.setText(tv);
                    }
                    allowedheader.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Exceptions from reporting are swallowed so a reporting failure cannot interrupt the
     * registration callback.
     */
    private void reportRegistrationCompleted() {
        try {
            WizardActivityReporting.getInstance()
                    .reportRegistrationConfViewed();
            WizardActivityReporting.getInstance().reportRegistrationCompleted();
        } catch (Exception exception) {
        }
    }

    /**
     * The bar is hidden on the welcome and terms nodes. On other nodes its header is shown with
     * per-node text, or hidden on the account and provider nodes. Nodes without a case keep the
     * previous header text.
     */
    private void showAccountBar(int viewNode) {
        if (account_bar != null) {
            if (viewNode == TERMS_CONDITIONS_VIEWNODE
                    || viewNode == WELCOME_VIEWNODE) {
                account_bar.setVisibility(View.GONE);
            } else {
                account_bar.setVisibility(View.VISIBLE);
                EllipsizedFontAwareTextView loginHeader = (EllipsizedFontAwareTextView) account_bar.findViewById(R.id.login_header);
                if (loginHeader != null) {

                    loginHeader.setVisibility(View.VISIBLE);
                    switch (viewNode) {

                        case LOGIN_VIEWNODE:
                            loginHeader.setText(TextUtils.getString(this, R.string.login_header));
                            break;
                        case DEVICE_VIEWNODE:
                            loginHeader.setText(TextUtils.getString(this, R.string.dev_header));
                            break;
                        case ACCOUNT_VIEWNODE:
                            loginHeader.setVisibility(View.GONE);
                            break;
                        case REGISTRATION_CONFIRMATION_VIEWNODE:
                            loginHeader.setText(TextUtils.getString(this, R.string.regconf_header));
                            break;
                        case ADOBE_LOGIN_VIEWNODE:
                            loginHeader.setText("");
                            break;
                        case TELEVISION_PROVIDERS_VIEWNODE:
                            loginHeader.setVisibility(View.GONE);
                            break;
                        case TELEVISION_PROVIDERS_LISTNODE:
                            loginHeader.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * The separator and close button are shown or hidden together so the bar never shows a
     * separator without a button.
     */
    private void showWizardCloseButton(boolean show) {
        findViewById(R.id.seperator).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_wizardclose).setVisibility(
                show ? View.VISIBLE : View.GONE);
    }

    /**
     * Callback with the provider list allowed by Adobe Pass; the grid is rebuilt on the UI thread
     * filtered to that list and without starting another authentication check.
     */
    @Override
    public void displayProviderDialog(final ArrayList<Mvpd> mvpds) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppLogger.d(TAG, "displayProviderDialog");
                setupAffiliatesGridView(false, mvpds);
            }
        });
    }

    /**
     * Returns the first non-null affiliate for which isFriendsAffiliate is true, or null when
     * there is none.
     */
    private static MvpdAffiliate getFriendsAffiliate(
            ArrayList<MvpdAffiliate> affiliateList) {
        MvpdAffiliate friendsAffiliate = null;
        for (MvpdAffiliate affiliate : affiliateList) {
            if (affiliate != null && affiliate.isFriendsAffiliate()) {
                friendsAffiliate = affiliate;
                break;
            }
        }
        return friendsAffiliate;
    }

    /**
     * Rebuilds the grid from the app-wide affiliate list, filtered by mvpds when given, with the
     * friends affiliate re-added if filtering dropped it. An empty list shows a loading dialog and
     * fetches providers through setUpAdobePass. Otherwise the adapter is created, or refilled only
     * on the filtered path when its contents changed.
     */
    private synchronized void setupAffiliatesGridView(boolean callAuthenticationCheck, ArrayList<Mvpd> mvpds) {
        setProviderCount = 0;
        ArrayList<MvpdAffiliate> affiliates = AppConfig.getInstance().getAffiliates();

        MvpdAffiliate friendsAffiliate = affiliates != null ? getFriendsAffiliate(affiliates) : null;

        //if the adobe provider list is provided, filter it from the server provider list
        if (mvpds != null && affiliates != null) {
            // retainAll keeps only affiliates equal to a provider in mvpds, so matching relies on
            // MvpdAffiliate's equals against Mvpd objects; the filtered list is stored back into
            // AppConfig.
            affiliates.retainAll(mvpds);
            affiliates.trimToSize();
        }

        if (friendsAffiliate != null && !affiliates.contains(friendsAffiliate)) {
            affiliates.add(friendsAffiliate);
        }

        AppConfig.getInstance().setAffiliates(affiliates);

        ArrayList<MvpdAffiliate> affiliateList = null;

        if (affiliates != null && affiliates.size() > 0) {
            // Only the path from showing the grid node starts authentication; the filtered path
            // from displayProviderDialog skips it so the two do not trigger each other endlessly.
            if (callAuthenticationCheck) {
                mAdobePassManager.setSelectedProvider(null);
                mAdobePassManager.setCallback(this);
                mAdobePassManager.getAuthentication();
            }

            AppLogger.d(TAG, "Using existing affiliates " + reloadProviderGridUpdateHandler);
            if (reloadProviderGridUpdateHandler != null) {
                reloadProviderGridUpdateHandler.obtainMessage().arg1 = 0;
                reloadProviderGridUpdateHandler
                        .sendMessage(reloadProviderGridUpdateHandler
                                .obtainMessage());
            }

            // Non-null affiliates are copied for the See All check; while
            // SplashScreenActivity.adobePassBEASTMode is set, every non-friends id is rewritten to
            // "Adobe_Redirect".
            affiliateList = new ArrayList<MvpdAffiliate>(affiliates.size() + 1);
            for (MvpdAffiliate mvpd : affiliates) {
                if (mvpd != null) {
                    affiliateList.add(mvpd);
                    if (!mvpd.isFriendsAffiliate() && (SplashScreenActivity.adobePassBEASTMode))
                        mvpd.setId("Adobe_Redirect");
                }
            }

        } else {
            AppLogger.d(TAG,
                    "New Affiliates file found. Fetching the new providers");
            // dismiss the current dialog before showing the loading one
            if (pdDialog != null)
                pdDialog.dismiss();

            pdDialog = ProgressDialog.show(WizardActivity.this, "",
                    "Loading affiliate providers", true, true);
            // This handler closes the loading dialog when a later rebuild sends it a message with
            // arg1 equal to 0.
            reloadProviderGridUpdateHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.arg1 == 0) {
                        pdDialog.dismiss();
                    }
                }
            };

            // Get the new providers and set the requestor list and provider
            // list.
            affiliateList = new ArrayList<MvpdAffiliate>(2);

            setUpAdobePass();
        }

        ArrayList<MvpdAffiliate> affiliatesForGridView = ((ApplicationHelper) getApplication())
                .getAffiliatesForGridView();

        // See All is shown when the full list holds more providers than the grid subset, or when
        // no grid subset exists; it is never hidden here.
        if (affiliateList != null) {
            if (affiliatesForGridView != null) {
                if (affiliateList.size() > affiliatesForGridView.size()) {
                    seeAllButton.setVisibility(View.VISIBLE);
                }
            } else {
                seeAllButton.setVisibility(View.VISIBLE);
            }
        }
        if (affiliatesForGridView != null && affiliatesForGridView.size() != 0) {

            if (affiliateGridView.getAdapter() == null) {
                affiliateAdapter = new AffiliateAdapter(this,
                        affiliatesForGridView);
                affiliateGridView.setAdapter(affiliateAdapter);
            } else {
                affiliateAdapter = (AffiliateAdapter) affiliateGridView.getAdapter();
                boolean updated = isUpdatedList(affiliateAdapter, affiliatesForGridView);
                // An existing adapter is refilled only on the filtered callback path and only when
                // isUpdatedList reports a change.
                if (!callAuthenticationCheck && updated) {
                    affiliateAdapter.clear();
                    addAll(affiliateAdapter, affiliatesForGridView);
                    affiliateGridView.setAdapter(affiliateAdapter);
                }
            }

            affiliateGridView.setNumColumns(4);

            // A friends tap opens the credential form and drops the grid adapter; "ReloadMVPDs"
            // fetches providers again; any other provider is persisted, sets isLogin so the coming
            // navigateToUrl loads the page, and is handed to AdobePassManager, with
            // checkAuthentication first once the tap limit is reached.
            affiliateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    selectedAffiliate = (MvpdAffiliate) affiliateAdapter
                            .getItem(position);
                    ReportingEventHelper
                            .setAffliate(selectedAffiliate.getMvpdName());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (MvpdAffiliate.isFriendsAffiliate(selectedAffiliate.getId())) {
                                WizardActivityReporting
                                        .getInstance()
                                        .reportAffiliateLoginViewed(
                                                selectedAffiliate
                                                        .getDisplayName());
                                ((ApplicationHelper) getApplication())
                                        .persistAffiliate(selectedAffiliate);
                                mUserSecurity
                                        .setMvpdid(selectedAffiliate
                                                .getId());

                                showViewNode(LOGIN_VIEWNODE);
                                affiliateGridView.setAdapter(null);
                                mUserSecurity.setAdobePass(false);
                            } else if ("ReloadMVPDs".equalsIgnoreCase(selectedAffiliate
                                    .getId())) {
                                WizardActivityReporting
                                        .getInstance()
                                        .reportAffiliateLoginViewed(
                                                selectedAffiliate
                                                        .getDisplayName());
                                setUpAdobePass();
                                setProviderCount++;
                            } else {
                                WizardActivityReporting
                                        .getInstance()
                                        .reportAffiliateLoginViewed(
                                                selectedAffiliate
                                                        .getDisplayName());
                                ((ApplicationHelper) getApplication())
                                        .persistAffiliate(selectedAffiliate);
                                if (setProviderCount >= PROVIDER_COUNT_LIMIT) {
                                    setProviderCount = 0;
                                    mAdobePassManager.checkAuthentication();
                                }
                                setProviderCount++;
                                isLogin = true;
                                mUserSecurity.setAdobePass(true);
                                mUserSecurity.setMvpdid(selectedAffiliate
                                        .getId());
                                mAdobePassManager
                                        .setSelectedProvider(selectedAffiliate
                                                .getId());
                            }
                        }
                    });
                }
            });

        }

    }

    /**
     * SDK 11 and above use ArrayAdapter.addAll; older versions clear the adapter and add items one
     * by one; a null list adds nothing.
     */
    @TargetApi(11)
    private void addAll(final AffiliateAdapter adapter,
                        final ArrayList<MvpdAffiliate> affiliates) {
        if (affiliates != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                adapter.addAll(affiliates);
            } else {
                adapter.clear();
                for (MvpdAffiliate affiliate : affiliates) {
                    adapter.add(affiliate);
                }
            }
        }
    }

    @TargetApi(11)
    private int getNumColumnsForGridView(final GridView gridView) {
        int numColumns = 0;
        if (Build.VERSION.SDK_INT >= 11) {
            numColumns = gridView.getNumColumns();
        } else {
            if (gridView.getChildCount() > 0) {
                final int columnWidth = gridView.getChildAt(0).getMeasuredWidth();
                if (columnWidth > 0) {
                    numColumns = gridView.getWidth() / columnWidth;
                }
            }
            if (numColumns <= 0) {
                numColumns = -1;
            }
        }

        return numColumns;
    }

    /**
     * A size difference means updated; with equal sizes, any adapter item missing from the new
     * list means updated. Adapter [A, B] against [B, A] is unchanged, while against [A, C] it is
     * updated.
     */
    private boolean isUpdatedList(final AffiliateAdapter affiliateAdapter,
                                  final ArrayList<MvpdAffiliate> affiliates) {
        boolean updated = true;

        if (affiliateAdapter.getCount() == affiliates.size()) {
            updated = false;
            for (int i = 0; i < affiliateAdapter.getCount(); i++) {
                if (!affiliates.contains(affiliateAdapter.getItem(i))) {
                    updated = true;
                    break;
                }
            }
        }

        return updated;
    }

    /**
     * Builds the full provider list from the app-wide affiliates; the item taps follow the same
     * three cases as the grid and share its tap counter.
     */
    protected void setupAffiliatesListView() {
        ArrayList<MvpdAffiliate> affiliates = AppConfig.getInstance().getAffiliates();

        setAffiliateListAdapter(affiliates);

        affiliateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                selectedAffiliate = affiliateListAdapter
                        .getItem(position);
                ReportingEventHelper.setAffliate(selectedAffiliate
                        .getMvpdName());
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (MvpdAffiliate.isFriendsAffiliate(selectedAffiliate.getId())) {
                            WizardActivityReporting.getInstance()
                                    .reportAffiliateLoginViewed(
                                            selectedAffiliate
                                                    .getDisplayName());
                            ((ApplicationHelper) getApplication())
                                    .persistAffiliate(selectedAffiliate);
                            mUserSecurity.setMvpdid(selectedAffiliate
                                    .getId());
                            showViewNode(LOGIN_VIEWNODE);
                            affiliateListView.setAdapter(null);
                            mUserSecurity.setAdobePass(false);
                        } else if ("ReloadMVPDs".equalsIgnoreCase(selectedAffiliate
                                .getId())) {
                            WizardActivityReporting.getInstance()
                                    .reportAffiliateLoginViewed(
                                            selectedAffiliate
                                                    .getDisplayName());
                            setUpAdobePass();
                            setProviderCount++;
                        } else {
                            WizardActivityReporting.getInstance()
                                    .reportAffiliateLoginViewed(
                                            selectedAffiliate
                                                    .getDisplayName());
                            ((ApplicationHelper) getApplication())
                                    .persistAffiliate(selectedAffiliate);
                            if (setProviderCount >= PROVIDER_COUNT_LIMIT) {
                                setProviderCount = 0;
                                mAdobePassManager.checkAuthentication();
                            }
                            setProviderCount++;
                            isLogin = true;
                            mUserSecurity.setAdobePass(true);
                            mUserSecurity.setMvpdid(selectedAffiliate
                                    .getId());
                            mAdobePassManager
                                    .setSelectedProvider(selectedAffiliate
                                            .getId());
                        }

                    }
                });
            }
        });

    }

    /**
     * The row layout must be a single TextView, since ArrayAdapter's view is cast to TextView; the
     * regular font is applied on every getView because recycled rows are re-bound there.
     */
    private void setAffiliateListAdapter(ArrayList<MvpdAffiliate> affiliates) {
        affiliateListAdapter = new ArrayAdapter<MvpdAffiliate>(this,
                R.layout.television_provider_list_item, affiliates) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTypeface(FontFactory.getDefaultFont(getContext(), "regular"));
                return row;
            }

        };
        affiliateListView.setAdapter(affiliateListAdapter);

    }

    /**
     * Drops the AdobePassManager singleton, creates a new one and registers this activity with it,
     * then fetches the requestor id and signature. On success the server and affiliates URL come
     * from the resource manager or built-in defaults, and the requestor is set on the UI thread.
     * The manager later reports through requestorStatusUpdate.
     */
    private synchronized void setUpAdobePass() {
        AppLogger.println(TAG + " setUpAdobePass()");
        AdobePassManager.instance = null;
        mAdobePassManager = AdobePassManager
                .getInstance(getApplicationContext());
        mAdobePassManager.setCallback(this);

        AdobePassRequestorHttpRequest mAdobePassRequestorHttpRequest = new AdobePassRequestorHttpRequest(
                D3ApiHttpRequest.getProvider(Providers.getProvider()),
                new AdobePassRequestorCallbacks() {

                    @Override
                    public void onRequestSuccess(
                            final AdobePassRequestor adobePassRequestor) {

                        final ArrayList<String> serviceProviders = new ArrayList<String>();
                        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
                            adobePassServer = ResourceManager.getResourceString(
                                    WizardActivity.this,
                                    TextUtils.getString(getApplicationContext(),
                                            R.string.adobePassServer));
                        } else {
                            adobePassServer = "sp.auth.adobe.com/adobe-services";
                        }
                        try {
                            if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
                                // adobePassAffiliate is only stored; a malformed URL is logged and
                                // leaves the field unchanged.
                                adobePassAffiliate = new URL(
                                        ResourceManager.getResourceString(
                                                WizardActivity.this,
                                                TextUtils.getString(getApplicationContext(),
                                                        R.string.affiliates_xml_pref)));
                                AppLogger.d(TAG,
                                        "adobePassAffiliate from RESOURCE MANAGER "
                                                + adobePassAffiliate);
                            } else {
                                adobePassAffiliate = new URL(
                                        "http://cdn.example/u/ContentServer/static/common/affiliate/affiliates.xml");
                            }
                        } catch (MalformedURLException e1) {
                            AppLogger.d(TAG,
                                    "MalformedURLException in adobe pass " + e1);
                            e1.printStackTrace();
                        }
                        serviceProviders.add(adobePassServer);
                        AppLogger.d(TAG,
                                "adobePassAffiliate from Providers.getProvider(SplashScreenActivity.this) "
                                        + Providers.getProvider());
                        AppLogger.d(TAG,
                                "adobePassAffiliate from adobePassServer "
                                        + adobePassServer);
                        AppLogger.d(TAG,
                                "adobePassAffiliate from adobePassAffiliate "
                                        + adobePassAffiliate);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The requestor is given a one-entry provider list holding only
                                // adobePassServer.
                                mAdobePassManager.setRequestor(
                                        adobePassRequestor.id,
                                        adobePassRequestor.signature,
                                        serviceProviders);
                            }
                        });
                    }

                    @Override
                    public void onRequestFailed(
                            D3ApiHttpRequest.D3ApiHttpRequestHTTPCode statusCode) {
                        showServerError(statusCode.getMsg());
                    }

                });

        mAdobePassRequestorHttpRequest.getAdobePassRequestor();
    }

    /**
     * Manager callback with the provider's login page. While isLogin is true the URL is remembered
     * for reload after recreation and shown in the web view, whose client watches for the Adobe
     * Pass redirect URL. Reaching it marks login done and requests the authentication token. While
     * isLogin is false the user is logged out instead.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void navigateToUrl(final String loadUrl) {
        runOnUiThread(new Runnable() {

            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                if (isLogin) {
                    AppLogger.d(TAG, "navigateToUrl(" + loadUrl + ")");
                    AppLogger.d(TAG, "Login!");
                    ((ApplicationHelper) getApplication())
                            .setLoginUrl(loadUrl);
                    loginWebView.requestFocus(View.FOCUS_DOWN);
                    // Touch-down and touch-up give the web view focus if it lacks it, so the soft
                    // keyboard can open for the provider's form fields.
                    loginWebView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    if (!v.hasFocus()) {
                                        v.requestFocus();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                    loginWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view,
                                                                String url) {
                            AppLogger.d(TAG, "Loading URL: " + url);
                            if (url.equals(URLDecoder
                                    .decode(AccessEnabler.ADOBEPASS_REDIRECT_URL))) {
                                // Storing the redirect URL as the login URL stops onCreate from
                                // reloading the login page after recreation.
                                AppLogger.d(TAG, "Login successful.");
                                ((ApplicationHelper) getApplication())
                                        .setLoginUrl(URLDecoder
                                                .decode(AccessEnabler.ADOBEPASS_REDIRECT_URL));

                                if (!WizardActivity.this.isFinishing()) {
                                    // The progress dialog may be null after an earlier dismissal,
                                    // so showing it is wrapped in a catch.
                                    try {
                                        loginDialog
                                                .setMessage(getString(R.string.loggingin));
                                        loginDialog.show();
                                    } catch (Exception exception) {

                                    }
                                }
                                loginWebView.setVisibility(View.INVISIBLE);
                                // Requesting the token continues the flow in
                                // authenticationStatusUpdate.
                                mAdobePassManager.getAuthenticationToken();
                            }
                            return false;
                        }

                        @Override
                        public void onScaleChanged(WebView view, float oldScale,
                                                   float newScale) {
                            super.onScaleChanged(view, oldScale, newScale);
                        }

                        @Override
                        public void onReceivedSslError(WebView view,
                                                       SslErrorHandler handler, SslError error) {
                            AppLogger.d(TAG, "SSL certificate error.");
                            // Any SSL certificate error cancels the page load instead of
                            // proceeding.
                            handler.cancel();
                        }

                        @Override
                        public void onReceivedError(WebView view,
                                                    int errorCode, String description, String failingUrl) {
                            AppLogger.d(TAG, description);
                            AppLogger.d(TAG, failingUrl);
                            super.onReceivedError(view, errorCode, description,
                                    failingUrl);
                        }

                        @Override
                        public void onPageStarted(WebView view, String url,
                                                  Bitmap favicon) {
                            AppLogger.d(TAG, "Page started: " + url);
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            AppLogger.d(TAG, "Page loaded: " + url);
                            super.onPageFinished(view, url);

                            // Scales the page to the view width in density-independent units; a
                            // view 1080 pixels wide at scaled density 3 gives 360, so the body
                            // zoom becomes 360 divided by the document width.
                            float webViewWidth = loginWebView.getWidth()
                                    / getResources().getDisplayMetrics().scaledDensity;
                            loginWebView
                                    .loadUrl("javascript:document.body.style.zoom=("
                                            + webViewWidth + "/document.width)");

                        }

                    });
                    WebSettings settings = loginWebView.getSettings();
                    settings.setJavaScriptEnabled(true);

                    settings.setJavaScriptCanOpenWindowsAutomatically(true);

                    loginWebView.loadUrl(loadUrl);
                    loginWebView.setVisibility(View.VISIBLE);

                    showViewNode(ADOBE_LOGIN_VIEWNODE);
                    affiliateGridView.setAdapter(null);
                } else {

                    new Thread() {
                        @Override
                        public void run() {
                            ((ApplicationHelper) getApplicationContext())
                                    .logoutUser(WizardActivity.this, false);
                        }
                    }.start();

                }
            }
        });

    }

    /**
     * Once the requestor is set, any selected provider is cleared and authentication is requested,
     * which leads to displayProviderDialog or navigateToUrl.
     */
    @Override
    public void requestorStatusUpdate(final boolean setRequestor) {
        AppLogger.d(TAG, "requestorStatusUpdate:" + setRequestor);
        if (setRequestor) {
            mAdobePassManager.setSelectedProvider(null);
            mAdobePassManager.getAuthentication();
        }
    }

    /**
     * A provider being set shows the web login node, whose page arrives through navigateToUrl.
     */
    @Override
    public void providerStatusUpdate(final boolean setProvider) {
        AppLogger.d(TAG, "providerStatusUpdate:" + setProvider);
        if (setProvider) {
            showViewNode(ADOBE_LOGIN_VIEWNODE);
        }
    }

    /**
     * An authenticated user moves on to authorization. Otherwise the reason string picks the
     * reaction: a generic error clears the provider and shows an error, user-not-authenticated
     * clears the provider quietly, provider-not-selected only closes the dialog, and any other
     * reason clears the provider and logs it.
     */
    @Override
    public void authenticationStatusUpdate(final boolean authenticated,
                                           final String reason) {
        AppLogger.d(TAG, "authenticationStatusUpdate:" + authenticated);
        if (authenticated) {
            mAdobePassManager.getAuthorization(Providers
                    .getProviderAuth(this));
        } else {
            if ("Generic Authentication Error".equals(reason)) {
                AppLogger.e(TAG,
                        "mAdobePassManager GENERIC_AUTHENTICATION_ERROR ");
                mAdobePassManager.setSelectedProvider(null);
                showServerError(TextUtils
                        .getString(
                                getApplicationContext(),
                                R.string.adobe_pass_error_msg_authentication_failure));
            } else if ("User Not Authenticated Error".equals(reason)) {
                AppLogger.e(TAG,
                        "mAdobePassManager USER_NOT_AUTHENTICATED_ERROR");
                mAdobePassManager.setSelectedProvider(null);
                dismissLoginDialog();

            } else if ("Provider not Selected Error".equals(reason)) {
                AppLogger.e(TAG,
                        "mAdobePassManager PROVIDER_NOT_SELECTED_ERROR ");
                dismissLoginDialog();

            } else {
                mAdobePassManager.setSelectedProvider(null);
                dismissLoginDialog();
                AppLogger.d(TAG, reason);
            }
        }

    }


    /**
     * Acts only when a provider was tapped in this activity. A denial shows an error whose close
     * button logs out locally and returns to the welcome node, and a link in the provider's
     * message is offered through a More Info button. A grant stores the authorization date,
     * prepares mUserSecurity as a returning Adobe Pass user and calls postUserCreation().
     */
    @Override
    public void authorizationStatusUpdate(final boolean authorized,
                                          final String error, final String requestedResource) {


        AppLogger.i(TAG,
                "AuthorizationStatusUpdate in WizardActivity called authorized "
                        + authorized);
        if (selectedAffiliate != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AppLogger.d(TAG, "Running UI thread now");
                    if (!authorized) {
                        String errorMsgHeader = TextUtils.getString(
                                getApplicationContext(),
                                R.string.adobe_pass_error_msg_authorization_failure_header);
                        String shutdownButton = TextUtils.getString(
                                getApplicationContext(),
                                R.string.shutdownButton);
                        View.OnClickListener OkListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((ApplicationHelper) getApplication()).setAuthZUpdateDate(null);
                                AppLogger.d(TAG,
                                        "Invalidating User in Wizard activity");
                                invalidateUser(false);
                                showViewNode(0);

                            }
                        };


                        WizardActivityReporting.getInstance()
                                .reportAuthZFailureViewed(
                                        TextUtils
                                                .getString(
                                                        getApplicationContext(),
                                                        R.string.adobe_pass_error_msg_authorization_failure_server));
                        // An empty error, or the literal text "null", gets the generic
                        // authorization failure message.
                        if (error.equalsIgnoreCase("") || error.equalsIgnoreCase("null")) {
                            showMessage(
                                    errorMsgHeader,
                                    TextUtils
                                            .getString(
                                                    getApplicationContext(),
                                                    R.string.adobe_pass_error_msg_authorization_failure),
                                    shutdownButton, OkListener, false);
                        } else {
                            // get CustomError message from MVPD and check for URL

                            Pattern linkPattern = Pattern.compile("(http|www)(s*)(\\S*)(\\s*)");
                            Matcher linkMatcher = linkPattern
                                    .matcher(error);
                            if (linkMatcher.find()) {

                                String link = (linkMatcher.group()
                                        .startsWith("www")) ? "http://"
                                        + linkMatcher.group(1)
                                        + linkMatcher.group(2)
                                        + linkMatcher.group(3)
                                        : linkMatcher.group(1)
                                        + linkMatcher.group(2)
                                        + linkMatcher.group(3);

                                final String httpLink = (link
                                        .endsWith(".")) ? link.substring(0,
                                        link.lastIndexOf(".")) : link;
                                final Intent browserIntent = new Intent(
                                        Intent.ACTION_VIEW, Uri
                                        .parse(httpLink));
                                PackageManager packageManager = getPackageManager();
                                // The More Info dialog is built only when some installed activity
                                // can open the link.
                                boolean safeIntent = (packageManager
                                        .queryIntentActivities(
                                                browserIntent, 0).size() > 0) ? true
                                        : false;
                                if (safeIntent) {
                                    // Removes a link that ends the message after a period or
                                    // newline, together with surrounding spaces and an optional
                                    // final period, so the text no longer shows the address that
                                    // More Info opens; when the link is not at the end, the full
                                    // message is shown.
                                    Pattern innnerPattern = Pattern
                                            .compile("((\\.{1})|(\\n{1}))(\\s*)(http|www)(s*)(\\S*)(\\s*)(\\.{0,1})(\\s*)(?!.)");

                                    Matcher innerMatcher = innnerPattern
                                            .matcher(error);
                                    if (innerMatcher.find()) {
                                        String errorMessageNoLink = innerMatcher
                                                .replaceAll("");
                                        showMessage(
                                                errorMsgHeader,
                                                errorMessageNoLink,
                                                TextUtils
                                                        .getString(
                                                                getApplicationContext(),
                                                                R.string.btn_close),
                                                OkListener,
                                                TextUtils
                                                        .getString(
                                                                getApplicationContext(),
                                                                R.string.moreInfo),
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        AppLogger
                                                                .d(TAG,
                                                                        "http link in the error message from mvpd is "
                                                                                + httpLink);
                                                        ((ApplicationHelper) getApplication()).setAuthZUpdateDate(null);
                                                        AppLogger
                                                                .d(TAG,
                                                                        "Invalidating User in Wizard activity");
                                                        invalidateUser(false);
                                                        startActivity(browserIntent);
                                                    }

                                                }, false);
                                    } else {
                                        showMessage(
                                                errorMsgHeader,
                                                error,
                                                TextUtils
                                                        .getString(
                                                                getApplicationContext(),
                                                                R.string.btn_close),
                                                OkListener,
                                                TextUtils
                                                        .getString(
                                                                getApplicationContext(),
                                                                R.string.moreInfo),
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        AppLogger
                                                                .d(TAG,
                                                                        "http link in the error message from mvpd is "
                                                                                + httpLink);
                                                        ((ApplicationHelper) getApplication()).setAuthZUpdateDate(null);
                                                        AppLogger
                                                                .d(TAG,
                                                                        "Invalidating User in Wizard activity");
                                                        invalidateUser(false);
                                                        startActivity(browserIntent);
                                                    }

                                                }, false);
                                    }
                                }
                            } else {
                                // Without a link, the provider's message is shown as is with the
                                // shutdown button, which logs out locally and returns to the
                                // welcome node.
                                showMessage(errorMsgHeader, error,
                                        shutdownButton, OkListener);
                            }
                        }
                    } else {
                        if (authorized) {

                            AppLogger.d(TAG,
                                    "Setting up usersecurity in wizardactivity");
                            // Accounts that need media authorization also ask Adobe Pass for the
                            // user's maxRating metadata, delivered to metaDataResultUpdate.
                            if (((ApplicationHelper) getApplication()).isMediaAuthZRequired()) {
                                MetadataKey metaDataKey = new MetadataKey(3);
                                metaDataKey
                                        .addArgument(new SerializableNameValuePair(
                                                "user_metadata_name",
                                                "maxRating"));
                                mAdobePassManager.getMetadata(metaDataKey);

                            }
                            ((ApplicationHelper) getApplication()).setAuthZUpdateDate(new Date());
                            mUserSecurity
                                    .setDeviceID(Platform.getDeviceID(WizardActivity.this));
                            mUserSecurity.setNewUser(false);
                            // Adobe Pass users have no password of their own, so the short-lived
                            // password is blanked before the creation request.
                            mUserSecurity.setShortLivedPassword("");
                            mUserSecurity.setAdobePass(true);
                            AppLogger.d(TAG,
                                    "calling postUserCreation() ");
                            postUserCreation();
                        } else {
                            AppLogger.d(TAG,
                                    "non abobe pass user Not doing anything coz authorized is "
                                            + authorized
                                            + "and  mUserSecurity.isAdobePass() is "
                                            + mUserSecurity.isAdobePass());
                        }
                    }
                }
            });
        }
    }

    /***
     * Metadata results returned here.
     */
    @Override
    public void metaDataResultUpdate(Object metadataResult) {
        // The result is read as a Map keyed by MPAA and VCHIP and passed unchanged to
        // ApplicationHelper.
        AppLogger.d(TAG,
                "MPAA MAX RATING IS " + ((Map) metadataResult).get("MPAA"));
        AppLogger.d(TAG,
                "TV MAX RATING IS " + ((Map) metadataResult).get("VCHIP"));
        ApplicationHelper.updateMetaDataResult(metadataResult);
    }

    /**
     * Stores the provider id for automatic login both on mUserSecurity and in ApplicationHelper;
     * nothing happens while mUserSecurity is null.
     */
    @Override
    public void setAutoLoginMVPD(String mvpdId) {
        if (mUserSecurity != null) {
            AppLogger.d(TAG, "AutoLogin MVPD ID set to " + mvpdId);
            mUserSecurity.setMvpdid(mvpdId);
            ((ApplicationHelper) getApplicationContext())
                    .setAutoLoginMVPD(mvpdId);
        }
    }

    /**
     * Left empty so the base class upgrade check has no wizard-specific follow-up.
     */
    @Override
    protected void afterUpgradeCheck() {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    }

    /**
     * Sets the flipper height before a node switch: the grid node uses a height chosen by its row
     * count, 3 or 2 rows, else the default; the login node has its own height; all other nodes use
     * the default dialog height.
     */
    private void tryAdjustViewFlipperHeight(int viewNode) {
        int height = (int) getResources().getDimension(
                R.dimen.aWizard_dialog_height);
        if (viewNode == TELEVISION_PROVIDERS_VIEWNODE) {
            int rows = getAffliliateGridRows();
            if (rows == 3) {
                height = (int) getResources().getDimension(
                        R.dimen.aWizard_tv_provider_height3);
            } else if (rows == 2) {
                height = (int) getResources().getDimension(
                        R.dimen.aWizard_tv_provider_height2);
            }
            ViewGroup.LayoutParams params = viewFlipper.getLayoutParams();
            params.height = height;
            viewFlipper.setLayoutParams(params);
        } else if (viewNode == LOGIN_VIEWNODE) {
            height = (int) getResources().getDimension(
                    R.dimen.aWizard_login_height);
            ViewGroup.LayoutParams params = viewFlipper.getLayoutParams();
            params.height = height;
            viewFlipper.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = viewFlipper.getLayoutParams();
            params.height = height;
            viewFlipper.setLayoutParams(params);
        }
    }

    /**
     * Rows needed for the grid subset at four per row, i.e. total divided by 4 rounded up, with 0
     * when there is no subset.
     */
    private int getAffliliateGridRows() {
        int rows = 0;
        ArrayList<MvpdAffiliate> affiliatesForGridView = ((ApplicationHelper) getApplication())
                .getAffiliatesForGridView();
        if (affiliatesForGridView != null) {
            int total = affiliatesForGridView.size();
            // providers are laid out in four columns
            if (total > 9) {
                // Rounds up: 10 providers give 2 full rows plus a remainder of 2, so 3 rows, while
                // 8 give exactly 2.
                int leftOver = total % 4;
                rows = total / 4;
                if (leftOver > 0) {
                    rows++;
                }
            } else {
                int leftOver = total % 4;
                rows = total / 4;
                if (leftOver > 0) {
                    rows++;
                }
            }
        }
        return rows;
    }

    /**
     * Enum names serve as intent extra keys both when reading the start intent in onCreate and
     * when filling the result intent.
     */
    public enum EXTRAS {
        PLAY_CONTENT_ID,
        PLAY_CONTENT_MEDIA_ID,
        GET_USER_REQUEST
    }

}
