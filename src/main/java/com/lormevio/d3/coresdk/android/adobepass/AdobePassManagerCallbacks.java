package com.lormevio.d3.coresdk.android.adobepass;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

/**
 * Results of the Adobe Pass calls made through AdobePassManager. They may arrive on any thread.
 */
public interface AdobePassManagerCallbacks {

    /**
     * The requestor set-up finished; true when it succeeded.
     */
    void requestorStatusUpdate(boolean requestorSet);

    /**
     * The user is not authenticated and must pick one of these providers.
     */
    void displayProviderDialog(ArrayList<Mvpd> mvpds);

    /**
     * The provider the user is already authenticated with.
     */
    void setAutoLoginMVPD(String mvpd);

    /**
     * A page to load in a web view: the provider's login page, or the logout page.
     */
    void navigateToUrl(String url);

    /**
     * The selected provider was taken (true) or could not be (false).
     */
    void providerStatusUpdate(boolean providerSet);

    /**
     * The authentication result; errorCode tells why when not authenticated.
     */
    void authenticationStatusUpdate(boolean authenticated, String errorCode);

    /**
     * The authorization result for a resource; errorDescription tells why when not authorized.
     */
    void authorizationStatusUpdate(boolean authorized, String errorDescription, String resource);

    /**
     * The answer to a metadata request.
     */
    void metaDataResultUpdate(Object metaObject);

}
