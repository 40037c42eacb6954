package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.UserRegistrationCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpRequest;

import java.io.BufferedReader;
import java.util.HashMap;

/**
 * Registers a new account by posting an XML body built from an email address and password. The
 * result is reported through the callback.
 */
public class D3UserRegistrationHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    private static final String TAG = D3UserRegistrationHttpRequest.class.getSimpleName();

    /**
     * Registration callback, is called back with success or failure when the registration process completes in HttpRequest.
     */
    private UserRegistrationCallback callback;

    public D3UserRegistrationHttpRequest(D3ApiHttpRequestProvider apiRequestProvider, UserRegistrationCallback callback) {
        // There is no signed-in user at registration time, so the user is null. Both request and
        // response use XML.
        super(null, null, null, D3ApiHttpRequestAcceptMode.xml, D3ApiHttpRequestContentMode.xml, apiRequestProvider, null);
        this.setD3ApiHttpRequestCallbacks(this);
        this.callback = callback;
    }

    public void registerUserAccount(UserSecurity userSecurity) {
        StringBuffer requestXML = new StringBuffer();
        requestXML
                .append("<D3UserRegistrationRequest>")
                .append("<EmailAddress>").append(escapeXml(userSecurity.getEmailAddress())).append("</EmailAddress>")
                .append("<Password>").append(escapeXml(userSecurity.getPassword())).append("</Password>")
                .append("</D3UserRegistrationRequest>");
        sendRequest(requestXML.toString());
    }

    // Escapes XML markup characters in a value placed inside the request body.
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersand is replaced first so the entities added by the later replacements are not
        // escaped again: "a<b&c" becomes "a&lt;b&amp;c". A null value is returned as null, which
        // append writes as the text "null".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void onRequestSuccess(BufferedReader bufferedReader, HashMap<String, String> responseHeaders, int responseCode) {

        // The response body is not read. Reaching this method is itself the success signal.
        if (this.callback != null) {
            this.callback.onRequestSuccess();
        }
    }

    @Override
    public void onRequestFailed(D3ApiHttpRequestHTTPCode httpCode, D3APIError error) {

        // Only the HTTP code is passed on. The parsed API error is not forwarded to this callback.
        if (this.callback != null) {
            this.callback.onRequestFailed(httpCode);
        }
    }

    @Override
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return HttpRequest.HttpRequestMethod.post;
    }

    @Override
    protected String getRequestSuffix() {
        return "/D3UserRegistration";
    }

}
