/*
 * Drives Adobe Pass auto-login. checkAuthentication registers this helper as the manager's
 * callback, and an authenticated user who is not yet logged in triggers an authorization check.
 * setAutoLoginMVPD creates a UserSecurity only for an MVPD found among the configured affiliates.
 * On successful authorization, the UI-thread handler may request rating metadata, marks that
 * security object as an existing Adobe Pass user and creates the user account on a background
 * thread. The account result either stores the merged security and logs the application in, or
 * clears the user and logs out of Adobe Pass, with AutoLoginListener told of progress, success or
 * error.
 */
package com.lormevio.d3.android.common.util;

import android.app.Activity;
import android.content.Context;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManager;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.AdobePassUserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.UserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class AdobePassAutoLoginHelper extends AdobePassManagerCallbacksImpl {

    /**
     * autoLoginInProgress fires when authorization starts; success fires after account creation;
     * error fires on denied authorization, an unconfigured MVPD or a failed account request.
     */
    public interface AutoLoginListener {
        void onAutologinError(final java.lang.Exception e);
        void onAutologinSuccess();
        void autoLoginInProgress();
    }

    private Context mContext = null;
    private AutoLoginListener mListener = null;
    private AdobePassManager mAdobePassManager = null;

    /**
     * Forwards only authentication status; every other manager callback falls through to the empty
     * base methods, so no authorization or login follows an isAuthenticated call.
     */
    class AuthStateHandler extends AdobePassManagerCallbacksImpl {

        private AuthenticationCallback authResultCallback = null;

        AuthStateHandler(AuthenticationCallback authResultCallback) {
            this.authResultCallback = authResultCallback;
        }

        @Override
        public void authenticationStatusUpdate(boolean authenticated, final String errorCode) {
            AppLogger.d(TAG, "authenticationStatusUpdate called " + authenticated + "     " + errorCode );
            authResultCallback.authenticationStatusUpdate(authenticated, errorCode);
        }

    }

    public interface AuthenticationCallback {
        void authenticationStatusUpdate(boolean authenticated, final String errorCode);
    }

    private String adobePassServer = null;
    private URL adobePassAffiliate = null;
    /**
     * Stays null until a configured MVPD is reported; authorizationStatusUpdate checks it to
     * decide whether login can proceed.
     */
    private UserSecurity mUserSecurity = null;
    private final String TAG = AdobePassAutoLoginHelper.class.getSimpleName();

    public AdobePassAutoLoginHelper(Context context) {
        mContext = context;
        // The manager gets the application context, but mContext is kept as given:
        // authorizationStatusUpdate casts it to Activity, and other methods cast its application
        // context to ApplicationHelper.
        mAdobePassManager = AdobePassManager.getInstance(mContext.getApplicationContext());
    }

    public void setListener(AutoLoginListener listener) {
        mListener = listener;
    }

    public void isAuthenticated(AuthenticationCallback authResultCallback) {
        if ( mAdobePassManager != null ) {
            AuthStateHandler authStateHandler = new AuthStateHandler(authResultCallback);
            mAdobePassManager.setCallback(authStateHandler);
            mAdobePassManager.checkAuthentication();
        }
    }

    public void checkAuthentication() {

        if ( mAdobePassManager != null ) {
            // With this helper registered, setAutoLoginMVPD, authenticationStatusUpdate and
            // authorizationStatusUpdate below receive the manager's results.
            mAdobePassManager.setCallback(this);
            mAdobePassManager.checkAuthentication();
        }
    }

    @Override
    public void requestorStatusUpdate(boolean requestorSet) {
    }

    @Override
    public void setAutoLoginMVPD(String mvpd) {

        AppLogger.d(TAG, "setAutoLoginMVPD :  mvpd : " + mvpd);
        // Only the first configured MVPD is taken; once mUserSecurity exists, later calls are
        // ignored, and an unknown MVPD leaves it null.
        if (mUserSecurity == null && isValidMvpd(mvpd)) {
            mUserSecurity = new UserSecurity();
            AppLogger.d(TAG, "AutoLogin MVPD ID set to " + mvpd);
            mUserSecurity.setMvpdid(mvpd);
            ApplicationHelper helper = (ApplicationHelper) mContext.getApplicationContext();
            helper.setAutoLoginMVPD(mvpd);
        }

    }

    @Override
    public void authenticationStatusUpdate(boolean authenticated, String errorCode) {

        AppLogger.d(TAG, "authenticationStatusUpdate :  authenticated, errorCode : " + authenticated + ", " + errorCode );
        boolean isLoggedIn = ((ApplicationHelper) mContext.getApplicationContext()).isLogin();

        // Only check authorization when the user is authenticated but not yet logged in.
        if (authenticated && !isLoggedIn ) {

            if (mListener != null) {
                mListener.autoLoginInProgress();
            }
            // Authorization is checked for the provider's resource, and the answer arrives in
            // authorizationStatusUpdate.
            mAdobePassManager.checkAuthorization(Providers.getProviderAuth(mContext));

        }

    }

    @Override
    public void authorizationStatusUpdate(final boolean authorized, final String errorDescription, String resource) {

        // Handling is posted to the UI thread of mContext, which must therefore be an Activity or
        // the cast fails.
        AppLogger.d(TAG, "authorizationStatusUpdate :  authorized, errorDescription, resource : " + authorized + ", " + errorDescription + ", " + resource);
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                final ApplicationHelper applicationHelper = (ApplicationHelper) mContext.getApplicationContext();

                if (!authorized) {

                    if (mListener != null) {
                        mListener.onAutologinError(new Exception(errorDescription));
                    }

                } else {

                    // Execute metadata call if MVPD require a ratings limit check
                    if (applicationHelper.isMediaAuthZRequired()) {

                        // The maxRating metadata request is sent before the MVPD check below, so
                        // it goes out even when login then stops; its result reaches
                        // metaDataResultUpdate, which this class leaves as the base no-op.
                        MetadataKey metaKey = new MetadataKey(3);
                        SerializableNameValuePair snvp = new SerializableNameValuePair("user_metadata_name", "maxRating");
                        metaKey.addArgument(snvp);
                        mAdobePassManager.getMetadata(metaKey);

                    }

                    // No configured MVPD was recorded, so login ends with an error; nothing is
                    // stored and the authorization date is left unchanged.
                    if (mUserSecurity == null) {
                        if (mListener != null) {
                            mListener.onAutologinError(new Exception("MVPD is not a configured affiliate"));
                        }
                        return;
                    }

                    // The authorization date is set before the account call; onRequestFailed
                    // resets it to null.
                    applicationHelper.setAuthZUpdateDate(new Date());

                    mUserSecurity.setNewUser(false);
                    mUserSecurity.setShortLivedPassword("");
                    mUserSecurity.setAdobePass(true);

                    // The account request runs off the UI thread; listener calls from its callback
                    // are not posted back to the UI thread here.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            getUserDetails();
                        }

                    }).start();

                }
            }

        });

    }

    /**
     * Wipes the security data in memory and in storage and marks the application logged out;
     * reached only after mUserSecurity was set.
     */
    private void clearOutUser(boolean logoutAdobe) {
        mUserSecurity.clearUserSecurity();
        mUserSecurity.storeUserSecurity(mContext);

        ApplicationHelper helper = (ApplicationHelper) mContext.getApplicationContext();
        helper.setLogin(false);

        if ( logoutAdobe )
            mAdobePassManager.logout();
    }

    private void getUserDetails() {

        final ApplicationHelper applicationHelper = (ApplicationHelper) mContext.getApplicationContext();

        UserCreationCallback userCreationCallback = new UserCreationCallback() {

            @Override
            public void onRequestSuccess(UserSecurity userSecurity) {

                // Merge user security, setup helper and notify login
                mUserSecurity = mUserSecurity.merge(userSecurity);
                // The merged security is cached and stored before setLogin and notifyLogin, so
                // anything reacting to the login can find it.
                applicationHelper.setCachedUserSecurity(mUserSecurity);
                mUserSecurity.storeUserSecurity(mContext);
                applicationHelper.setLogin(true);
                applicationHelper.notifyLogin();

                if (mListener != null) {
                    mListener.onAutologinSuccess();
                }

            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code) {

                AppLogger.d(TAG, "postUserCreation() onRequestFailed SplashscreenActivity");
                // A failed account creation also logs out of Adobe Pass, so the next auto-login
                // attempt starts unauthenticated.
                clearOutUser(true);
                applicationHelper.setAuthZUpdateDate(null);

                if (mListener != null) {
                    mListener.onAutologinError(new Exception(code.getMsg()));
                }

            }

        };

        // The request is built for the current provider and sends the prepared mUserSecurity; the
        // result comes back through userCreationCallback.
        UserCreationHttpRequest httpRequest = new AdobePassUserCreationHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), userCreationCallback);
        httpRequest.createUserAccount(mUserSecurity, mAdobePassManager);

    }

    private boolean isValidMvpd(String mvpdString) {

        // A null affiliate list rejects every MVPD. Matching ignores case, so "ABC" matches a
        // configured "abc".
        ArrayList<MvpdAffiliate> affiliates = AppConfig.getInstance().getAffiliates();

        if (affiliates != null) {
            for (int i = 0; i < affiliates.size(); i++) {
                MvpdAffiliate mvpd = affiliates.get(i);
                if (mvpd.getId().equalsIgnoreCase(mvpdString)) {
                    return true;
                }
            }
        }

        return false;

    }

}
