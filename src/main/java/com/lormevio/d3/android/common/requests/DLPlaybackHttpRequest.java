/*
 * Runs a play-control session against the D3 API. startPlayback POSTs an XML PlayControl body to
 * /users/{id}/playcontrol, and updatePlayback and stopPlayback PUT "continue" or "stop" actions to
 * that path plus the session id. Each action first stores the HTTP method and path in instance
 * fields, which the base class reads back through getRequestMethod and getRequestSuffix, and then
 * calls sendRequest. The instance is its own response callback: a JSON reply is parsed into a
 * DLPlayback and handed to the DLPlaybackCallback, and every failure goes to that callback's
 * onRequestFailed.
 */
package com.lormevio.d3.android.common.requests;

import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.alroto.android.util.AppLogger;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DLPlaybackHttpRequest extends D3ApiHttpRequest implements
        D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    /**
     * Result of a successful play-control call, filled from the JSON reply in onRequestSuccess. It
     * is a non-static inner class, so it can only be created through an instance of the enclosing
     * request.
     */
    public class DLPlayback {

        public String sessionId;
        public String playbackURL;
        public String licenseToken;
        public int resumePointSeconds;
        public int keepAliveSeconds;
        public String uuid;
        /**
         * Stays null when the reply has no "Captions" array or the array is empty.
         */
        public Captions captions[];

        public class Captions {
            public  String language;
            public  String type;
            public  String captionUrl;
        }

    }

    private static final String TAG = DLPlaybackHttpRequest.class
            .getSimpleName();

    /**
     * Overwritten by each action before sendRequest and returned by getRequestMethod. It starts as
     * POST.
     */
    private HttpRequest.HttpRequestMethod requestMethod = HttpRequest.HttpRequestMethod.post;
    /**
     * Path suffix returned by getRequestSuffix. Every action and getKeepAliveUrl overwrite it, so
     * it always reflects the last call made.
     */
    private String apiEndPoint = "";

    private DLPlaybackCallback dlPlaybackCallbacks;

    /**
     * Set only by startPlayback and kept for later calls on the same instance. getUrl uses it to
     * choose the API version.
     */
    private String platformType;


    public DLPlaybackHttpRequest(UserSecurity userSecurity,
                                 D3ApiHttpRequest.D3ApiHttpRequestProvider provider,
                                 String sessionId,
                                 DLPlaybackCallback dlPlaybackCallbacks) {
        // Replies are accepted as JSON, while request bodies are sent as XML.
        super(userSecurity, null,
                null,
                D3ApiHttpRequest.D3ApiHttpRequestAcceptMode.json,
                D3ApiHttpRequest.D3ApiHttpRequestContentMode.xml, provider, null);

        // Routes the base class's results into onRequestSuccess and onRequestFailed below, which
        // forward them to dlPlaybackCallbacks.
        this.setD3ApiHttpRequestCallbacks(this);
        this.dlPlaybackCallbacks = dlPlaybackCallbacks;
        // Each instance gets its own random UUID string.
        guid = UUID.randomUUID().toString();
    }

    @Override
    protected String getRequestSuffix() {
        return apiEndPoint;
    }

    @Override
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return requestMethod;
    }

    public String getContentURL(String URN, String os, String osVersion) {
        sendRequest(null);

        return osVersion;
    }

    public void startPlayback(String URN, String contentType) {
        // Same as the three-argument form with forceSingleBitrateMP4 set to false, so the device's
        // own OS version is sent.
        startPlayback(URN, contentType, false);
    }

    @Override
    public String getUrl() {
        // For a Chromecast session every "/v1" in the base URL becomes "/v2". For example,
        // ".../v1/users/42/playcontrol" becomes ".../v2/users/42/playcontrol". Because
        // platformType is set only by startPlayback, later update, stop and keep-alive calls on
        // the same instance follow the version that startPlayback chose.
        String url = super.getUrl();

        //Update API version
        if (SecondScreenController.SecondScreenType.CHROMECAST.name().equalsIgnoreCase(platformType)) {
            url = url.replace("/v1", "/v2");
        }

        return url;
    }

    public void startPlayback(String URN, String contentType, boolean forceSingleBitrateMP4){
        // Must be set before sendRequest, because the base class reads it through
        // getRequestMethod.
        requestMethod = HttpRequest.HttpRequestMethod.post;
        // Without a UserSecurity the path uses user id 0.
        if (null != userSecurity) {
            apiEndPoint = "/users/" + userSecurity.getUserID() + "/playcontrol";
        } else {
            apiEndPoint = "/users/0" + "/playcontrol";
        }
        // Kept so that getUrl, called while the request is built, can switch the API version for
        // Chromecast.
        this.platformType = contentType;

        String OS;
        String OSVersion;

        // Compared case-insensitively with the enum constant's name, so "chromecast" also matches.
        if (SecondScreenController.SecondScreenType.CHROMECAST.name().equalsIgnoreCase(contentType)) {
            OS = Platform.getOSForChromecast();
            OSVersion = "X";
        } else {
            OS = Platform.getOS();
            // When forceSingleBitrateMP4 is true, this fixed version string replaces the device's
            // reported OS version.
            OSVersion = forceSingleBitrateMP4 ? "2.3.6" : Platform.getVersion();
        }

        AppLogger.d(TAG, "Version requested is " + OSVersion);
        StringBuffer xmlRequest = new StringBuffer(100);
        // Body shape: PlayControl holding MediaId, Platform (Type is contentType, Version is the
        // model name) and OS (Type and Version chosen above).
        xmlRequest.append("<PlayControl>")
                .append("<MediaId>").append(URN).append("</MediaId>")
                .append("<Platform><Type>").append(contentType)
                .append("</Type><Version>")
                .append(Platform.getModelNameForPlayback())
                .append("</Version></Platform>")
                .append("<OS><Type>").append(OS)
                .append("</Type><Version>").append(OSVersion)
                .append("</Version></OS>").append("</PlayControl>");

        AppLogger.d(TAG, "apiEndPoint " + apiEndPoint);
        AppLogger.d(TAG, "xmlRequest " + xmlRequest);
        sendRequest(xmlRequest.toString());

    }

    public void updatePlayback(String URN, String sessionId, int resumePointSeconds) {

        // A PUT to the existing session's path with Action "continue" reports the current resume
        // point.
        requestMethod = HttpRequest.HttpRequestMethod.put;
        if (null != userSecurity) {
            apiEndPoint = "/users/" + userSecurity.getUserID()
                    + "/playcontrol/" + sessionId;
        } else {
            apiEndPoint = "/users/0" + "/playcontrol/" + sessionId;
        }

        StringBuffer xmlRequest = new StringBuffer(100);
        xmlRequest.append("<PlayControl>")
                .append("<MediaId>").append(URN).append("</MediaId>")
                .append("<Action>continue</Action>")
                .append("<ResumePointSeconds>").append(resumePointSeconds)
                .append("</ResumePointSeconds>").append("</PlayControl>");

        sendRequest(xmlRequest.toString());

    }

    /**
     * Builds the keep-alive URL without sending anything. It overwrites apiEndPoint but leaves
     * requestMethod unchanged, and the Chromecast version switch in getUrl still applies.
     */
    public String getKeepAliveUrl(String sessionId) {

        if (null != userSecurity) {
            apiEndPoint = "/users/" + userSecurity.getUserID()
                    + "/playcontrol/" + sessionId;
        } else {
            apiEndPoint = "/users/0" + "/playcontrol/" + sessionId;
        }

        return getUrl();
    }

    public void stopPlayback(String URN, String sessionId,
                             int resumePointSeconds) {

        // Same path and body shape as updatePlayback, but with Action "stop", which ends the
        // session at the given resume point.
        requestMethod = HttpRequest.HttpRequestMethod.put;
        if (null != userSecurity) {
            apiEndPoint = "/users/" + userSecurity.getUserID()
                    + "/playcontrol/" + sessionId;
        } else {
            apiEndPoint = "/users/0" + "/playcontrol/" + sessionId;
        }

        StringBuffer xmlRequest = new StringBuffer(100);
        xmlRequest.append("<PlayControl>")
                .append("<MediaId>").append(URN).append("</MediaId>")
                .append("<Action>stop</Action>")
                .append("<ResumePointSeconds>").append(resumePointSeconds)
                .append("</ResumePointSeconds>").append("</PlayControl>");

        sendRequest(xmlRequest.toString());
    }

    @Override
    public void onRequestSuccess(BufferedReader d3APIStream, HashMap<String, String> allRequestHeaders, int d3APIResponseCode) {
        // Stays null when the body is empty, and that selects the failure branch after the try
        // block.
        DLPlayback dlPlayback = null;
        StringBuffer d3APIData = new StringBuffer();
        try {

            String line;

            // Lines are joined without separators, which JSON parsing tolerates.
            while ((line = d3APIStream.readLine()) != null) {
                // The response carries the license token, so only its size is logged
                AppLogger.d("SRV", "response : " + line.length() + " chars");
                d3APIData.append(line);
            }

            // An empty body skips parsing entirely, and the code below then reports code_500 with
            // an empty D3APIError.
            if (!"".equals(d3APIData.toString())) {

                dlPlayback = new DLPlayback();

                JSONObject jsonResponse = new JSONObject(d3APIData.toString());

                // Taken from the response headers, so it is null when the server sends no "uuid"
                // header.
                dlPlayback.uuid = allRequestHeaders.get("uuid");
                dlPlayback.sessionId = this.readStringValue(jsonResponse,"SessionID");
                dlPlayback.resumePointSeconds = this.readIntValue(jsonResponse, "ResumePointSeconds");
                dlPlayback.keepAliveSeconds = this.readIntValue(jsonResponse, "KeepAliveSeconds");

                // A nested PrimaryPlaybackUrl object takes precedence; otherwise the URL and token
                // are read from the top level of the reply.
                JSONObject jsonObject = this.readJSONObject(jsonResponse, "PrimaryPlaybackUrl");

                if (jsonObject != null) {
                    dlPlayback.playbackURL = this.readStringValue(jsonObject, "PlaybackUrl");
                    dlPlayback.licenseToken = this.readStringValue(jsonObject, "LicenseToken");
                } else {
                    dlPlayback.playbackURL = this.readStringValue(jsonResponse, "PlaybackUrl");
                    dlPlayback.licenseToken = this.readStringValue(jsonResponse, "LicenseToken");
                }

                JSONArray captionsArray = this
                        .readJSONArray(jsonResponse, "Captions");
                if (captionsArray != null) {
                    if (captionsArray.length() > 0) {
                        ArrayList<DLPlayback.Captions> captionsList = new ArrayList<DLPlayback.Captions>();
                        for (int loopVariable = 0; loopVariable < captionsArray
                                .length(); loopVariable++) {
                            jsonObject = captionsArray
                                    .getJSONObject(loopVariable);
                            // Captions is an inner class of DLPlayback, so a throwaway DLPlayback
                            // serves as its enclosing instance.
                            DLPlayback.Captions captions = new DLPlayback().new Captions();
                            // JSONObject.getString throws when a key is missing, so a caption
                            // without Language, Type or Url sends the whole reply to the 500
                            // branch below.
                            captions.language = jsonObject.getString("Language");
                            captions.type = jsonObject.getString("Type");
                            captions.captionUrl = jsonObject.getString("Url");
                            captionsList.add(captions);
                        }
                        dlPlayback.captions = captionsList.toArray(new DLPlayback.Captions[captionsList.size()]);
                    }
                }



                AppLogger.d(TAG, "dlPlayback.sessionId  is "
                        + dlPlayback.sessionId);
                AppLogger.d(TAG, "dlPlayback.playbackURL  is "
                        + dlPlayback.playbackURL);
                AppLogger.d(TAG, "dlPlayback.licenseToken  is "
                        + (dlPlayback.licenseToken != null ? "present" : "null"));
                AppLogger.d(TAG, "dlPlayback.resumePointSeconds  is "
                        + dlPlayback.resumePointSeconds);
                AppLogger.d(TAG, "dlPlayback.keepAliveSeconds  is "
                        + dlPlayback.keepAliveSeconds);

            }
        } catch (Exception e) {
            // Any read or parse error is turned into a synthetic 500 that carries the response's
            // uuid header. The early return keeps the success path below from also firing.
            AppLogger.e(TAG,
                    "onRequestSucceded but failed during parsing response. Throwing error 500 "
                            + e);
            D3APIError generic500 = new D3APIError();
            generic500.errorCode = "500";
            generic500.httpCode = "500";
            generic500.errorMessage = "Failed during parsing response. Throwing error 500 ";
            generic500.uuid = allRequestHeaders.get("uuid");

            if (null != dlPlaybackCallbacks) {
                dlPlaybackCallbacks.onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_500, generic500);
            }
            return;
        }
        // When callbacks are set, each response produces exactly one callback: success with a
        // parsed result, or code_500 for an empty body. When no callbacks are set, the result is
        // dropped.
        if (null != dlPlaybackCallbacks) {
            if (null != dlPlayback) {
                dlPlaybackCallbacks.onRequestSuccess(dlPlayback);
            } else {
                // Empty body case
                dlPlaybackCallbacks.onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_500,
                        new D3APIError());
            }
        }
    }

    @Override
    public void onRequestFailed(
            D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode,
            D3APIError d3APIError) {
        // Transport or HTTP errors from the base class are logged and passed through unchanged.
        AppLogger.e(TAG,
                "onRequestFailed d3ApiHttpRequestHTTPCode.getMsg() "
                        + d3ApiHttpRequestHTTPCode.getMsg());
        if (null != dlPlaybackCallbacks) {
            dlPlaybackCallbacks.onRequestFailed(d3ApiHttpRequestHTTPCode, d3APIError);
        }
    }

}
