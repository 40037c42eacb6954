/*
 * Sends a user feedback entry as an XML POST. sendRequest(category, comment, platform, userId)
 * builds the FPS body from the provider's API key, the device model from Build.MODEL and the four
 * caller values, which are escaped, and hands it to the base sendRequest. getUrl uses a URL
 * supplied through setFeedbackUrlFromResourceManager when the resource manager is enabled and the
 * user has not set a URL mode; otherwise it appends /fps/ to the URL mode's value. Outcomes go to
 * D3ApiRequestSimpleCallback with only the HTTP code.
 */
package com.lormevio.d3.coresdk.android.api;

import android.os.Build;

import com.lormevio.d3.coresdk.android.api.callbacks.D3ApiRequestSimpleCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;

import java.io.BufferedReader;
import java.util.HashMap;

public class FeedbackHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    /**
     * Static, so a value set once applies to every instance; it stays null until
     * setFeedbackUrlFromResourceManager is called.
     */
    private static String feedbackUrlFromResourceManager = null;
    private static String suffix = "/fps/";

    /**
     * Static, so it holds the body of the most recent call across all instances.
     */
    private static String POST_DATA;

    private D3ApiRequestSimpleCallback d3ApiRequestSimpleCallback;

    public FeedbackHttpRequest(D3ApiHttpRequestProvider apiRequestProvider,
                               D3ApiRequestSimpleCallback d3ApiRequestSimpleCallback) {
        super(null, null, null, D3ApiHttpRequestAcceptMode.xml,
                D3ApiHttpRequestContentMode.xml, apiRequestProvider, null);
        this.setD3ApiHttpRequestCallbacks(this);
        this.d3ApiRequestSimpleCallback = d3ApiRequestSimpleCallback;
    }

    public void sendRequest(String category, String comment, String platform, String userId) {
        POST_DATA = "<FPS>" +
                "<customerAPIKey>" +
                provider.getApiKey() +
                "</customerAPIKey>" +
                "<customerFeedback>" +
                "<category>" +
                escapeXml(category) +
                "</category>" +
                "<comment>" +
                escapeXml(comment) +
                "</comment>" +
                "<device>" +
                Build.MODEL +
                "</device>" +
                "<platform>" +
                escapeXml(platform) +
                "</platform>" +
                "<userId>" +
                escapeXml(userId) +
                "</userId>" +
                "</customerFeedback>" +
                "</FPS>";

        super.sendRequest(POST_DATA);
    }

    // Escapes XML markup characters in a value placed inside the request body.
    private static String escapeXml(String value) {
        // A null value returns null, which string concatenation writes into the body as the text
        // "null".
        if (value == null) {
            return null;
        }
        // Ampersand is replaced before the angle brackets; in the other order "<" would end up as
        // "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return HttpRequest.HttpRequestMethod.post;
    }

    @Override
    protected String getRequestSuffix() {
        return suffix;
    }

    @Override
    public String getUrl() {

        String retUrl;

        // All three conditions must hold for the override to be used; for example, with the
        // override set but userSetUrlMode true, the URL becomes the URL mode's value followed by
        // /fps/.
        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED && !userSetUrlMode && feedbackUrlFromResourceManager != null)
            retUrl = feedbackUrlFromResourceManager;
        else
            retUrl = this.getUrlMode().getValue() + this.getRequestSuffix();

        return retUrl;
    }

    public static void setFeedbackUrlFromResourceManager(String urlFeedback) {
        feedbackUrlFromResourceManager = urlFeedback;
    }


    @Override
    public void onRequestSuccess(BufferedReader bufferedReader,
                                 HashMap<String, String> responseHeaders, int responseCode) {
        if (d3ApiRequestSimpleCallback != null) {
            d3ApiRequestSimpleCallback.onRequestSuccess();
        }
    }

    @Override
    public void onRequestFailed(D3ApiHttpRequestHTTPCode httpCode, D3APIError error) {
        // The simple callback takes only the HTTP code, so the API error is not forwarded.
        if (d3ApiRequestSimpleCallback != null)
            d3ApiRequestSimpleCallback.onRequestFailed(httpCode);
    }
}
