/*
 * Stand-in for com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate (Adobe Pass
 * AccessEnabler), which no registry serves.
 */
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

/**
 * Answers from the AccessEnabler, all on the main thread. Statuses are
 * AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS or ACCESS_ENABLER_STATUS_ERROR.
 */
public interface IAccessEnablerDelegate {

    void setRequestorComplete(int status);

    /**
     * errorCode is null on success, otherwise one of the AccessEnabler error strings.
     */
    void setAuthenticationStatus(int status, String errorCode);

    void setToken(String token, String resourceId);

    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);

    /**
     * Null when no provider is selected.
     */
    void selectedProvider(Mvpd mvpd);

    void displayProviderDialog(ArrayList<Mvpd> mvpds);

    /**
     * A page to load in a WebView; it ends by going to ADOBEPASS_REDIRECT_URL (decoded).
     */
    void navigateToUrl(String url);

    void setMetadataStatus(MetadataKey key, MetadataStatus result);
}
