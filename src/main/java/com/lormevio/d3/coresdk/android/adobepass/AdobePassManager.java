package com.lormevio.d3.coresdk.android.adobepass;

import android.content.Context;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.ArrayList;

/**
 * Drives the Adobe Pass AccessEnabler for the app and passes its answers on to one
 * AdobePassManagerCallbacks at a time. Authentication and authorization are decided by Adobe
 * Pass; this class only asks and reports.
 */
public class AdobePassManager implements IAccessEnablerDelegate {

    private static final String TAG = "AdobePassManager";

    /**
     * Cleared by callers that want the next getInstance to set the AccessEnabler up again.
     */
    public static AdobePassManager instance;

    /**
     * True from setRequestor until the AccessEnabler answers it.
     */
    public static boolean requestorsRunning;

    private AccessEnabler accessEnabler;
    private AdobePassManagerCallbacks callback;
    /**
     * The token of the last granted authorization; the app account is created with it.
     */
    private String createUserToken;

    private AdobePassManager(Context context) {
        accessEnabler = AccessEnabler.getInstance(context);
        accessEnabler.setDelegate(this);
    }

    public static synchronized AdobePassManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdobePassManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Answers go to this callback only, replacing the one set before.
     */
    public void setCallback(AdobePassManagerCallbacks callback) {
        this.callback = callback;
    }

    /**
     * Stops answers going to this callback, if it is the current one.
     */
    public void removeCallback(AdobePassManagerCallbacks callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> spUrls) {
        requestorsRunning = true;
        accessEnabler.setRequestor(requestorId, signedRequestorId, spUrls);
    }

    /**
     * Null clears the selected provider.
     */
    public void setSelectedProvider(String mvpdId) {
        accessEnabler.setSelectedProvider(mvpdId);
    }

    /**
     * Only reports whether the user is authenticated.
     */
    public void checkAuthentication() {
        accessEnabler.checkAuthentication();
    }

    /**
     * Authenticates: a user who is not authenticated gets the providers, or the selected
     * provider's sign-in page.
     */
    public void getAuthentication() {
        accessEnabler.getAuthentication();
    }

    /**
     * Called when the provider's sign-in page is done.
     */
    public void getAuthenticationToken() {
        accessEnabler.getAuthenticationToken();
    }

    public void checkAuthorization(String resourceId) {
        accessEnabler.checkAuthorization(resourceId);
    }

    public void getAuthorization(String resourceId) {
        accessEnabler.getAuthorization(resourceId);
    }

    /**
     * Asks authorization for one title of the channel resourceId, with its rating, as a Media
     * RSS resource: a TV rating for episodes, an MPAA rating otherwise.
     */
    public void getAuthorization(String resourceId, String rating, String title, String altContentId,
                                 boolean isEpisode) {
        String ratingScheme = isEpisode ? "urn:v-chip" : "urn:mpaa";
        String mediaResource = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<channel><title>" + escapeXml(resourceId) + "</title>"
                + "<item><title>" + escapeXml(title) + "</title>"
                + "<guid>" + escapeXml(altContentId) + "</guid>"
                + "<media:rating scheme=\"" + ratingScheme + "\">" + escapeXml(rating) + "</media:rating>"
                + "</item></channel></rss>";
        accessEnabler.getAuthorization(mediaResource);
    }

    public void getMetadata(MetadataKey metadataKey) {
        accessEnabler.getMetadata(metadataKey);
    }

    /**
     * The sign-out page arrives through navigateToUrl.
     */
    public void logout() {
        createUserToken = null;
        accessEnabler.logout();
    }

    public String getCreateUserToken() {
        return createUserToken;
    }

    @Override
    public void setRequestorComplete(int status) {
        D3Log.d(TAG, "setRequestorComplete " + status);
        requestorsRunning = false;
        if (callback != null) {
            callback.requestorStatusUpdate(status == AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS);
        }
    }

    /**
     * On success the selected provider is asked for first, so that setAutoLoginMVPD reaches the
     * callback before anything that follows the authentication.
     */
    @Override
    public void setAuthenticationStatus(int status, String errorCode) {
        D3Log.d(TAG, "setAuthenticationStatus " + status + " " + errorCode);
        boolean authenticated = status == AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS;
        if (authenticated) {
            accessEnabler.getSelectedProvider();
        }
        if (callback != null) {
            callback.authenticationStatusUpdate(authenticated, errorCode);
        }
    }

    @Override
    public void setToken(String token, String resourceId) {
        D3Log.d(TAG, "setToken for " + resourceId);
        createUserToken = token;
        if (callback != null) {
            callback.authorizationStatusUpdate(true, null, resourceId);
        }
    }

    @Override
    public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
        D3Log.d(TAG, "tokenRequestFailed " + errorCode + " " + errorDescription);
        if (callback != null) {
            callback.authorizationStatusUpdate(false, errorDescription, resourceId);
        }
    }

    @Override
    public void selectedProvider(Mvpd mvpd) {
        D3Log.d(TAG, "selectedProvider " + mvpd);
        if (callback != null) {
            callback.providerStatusUpdate(mvpd != null);
            if (mvpd != null) {
                callback.setAutoLoginMVPD(mvpd.getId());
            }
        }
    }

    @Override
    public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
        if (callback != null) {
            callback.displayProviderDialog(mvpds);
        }
    }

    @Override
    public void navigateToUrl(String url) {
        if (callback != null) {
            callback.navigateToUrl(url);
        }
    }

    @Override
    public void setMetadataStatus(MetadataKey key, MetadataStatus result) {
        if (callback != null) {
            callback.metaDataResultUpdate(result.getUserMetadataResult());
        }
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
