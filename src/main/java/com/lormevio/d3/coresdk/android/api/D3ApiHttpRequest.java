package com.lormevio.d3.coresdk.android.api;

import android.util.Base64;

import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpManager;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The D3ApiHttpRequest class is the super class for the
 * various request types available in the dmAPI.
 */
public abstract class D3ApiHttpRequest extends HttpRequest {

    /**
     * The tag to represent this class.
     */
    private static final String TAG = "D3ApiHttpRequest";

    /**
     * The HttpManager to handle the requests
     */
    private static HttpManager httpManager = new HttpManager(4);

    /**
     * The user Security Object to use with this request.
     */
    protected UserSecurity userSecurity;

    /**
     * The device key associated with this request.
     */
    protected String device_key;

    /**
     * The utility key for this request.
     */
    protected String utility_key;

    /**
     * The accept mode for this request.
     */
    protected D3ApiHttpRequestAcceptMode acceptMode;

    /**
     * The content mode for this request.
     */
    protected D3ApiHttpRequestContentMode contentMode;

    /**
     * The request provider for this request.
     */
    protected D3ApiHttpRequestProvider provider;

    /**
     * Request callback object.
     */
    protected D3ApiHttpRequestCallbacks d3ApiHttpRequestCallbacks;

    /**
     * The input stream callback object.
     */
    protected D3ApiInputStreamHttpRequestCallbacks d3ApiInputStreamHttpRequestCallbacks;

    /**
     * The current URL Mode.
     */
    private static D3ApiHttpRequestUrlMode urlMode = D3ApiHttpRequestUrlMode.prod;

    /**
     * The URL grabbed from the resource manager if enabled.
     */
    private static String urlFromResourceManager = null;

    /**
     * If user manually sets the prod,qa2 or devint urls in application.
     */
    public static boolean userSetUrlMode = false;

    /**
     * Stays null until setErrorCode is called. Error building then falls back to an httpCode of
     * "0".
     */
    private D3ApiHttpRequestHTTPCode errorCode;

    /**
     * Instantiates a new d3 api http request.
     *
     * @param userSecurity             the user security
     * @param device_key               the device_key
     * @param utility_key              the utility_key
     * @param acceptMode               the accept mode
     * @param contentMode              the content mode
     * @param provider                 the provider
     * @param d3ApiHttpRequestCallbacks the d3 api http request callbacks
     */
    protected D3ApiHttpRequest(UserSecurity userSecurity, String device_key, String utility_key, D3ApiHttpRequestAcceptMode acceptMode, D3ApiHttpRequestContentMode contentMode,
                               D3ApiHttpRequestProvider provider, D3ApiHttpRequestCallbacks d3ApiHttpRequestCallbacks) {
        this.userSecurity = userSecurity;
        this.device_key = device_key;
        this.utility_key = utility_key;
        this.acceptMode = acceptMode;
        this.contentMode = contentMode;
        this.provider = provider;
        this.d3ApiHttpRequestCallbacks = d3ApiHttpRequestCallbacks;
        setIgnoreServerErrors(false);
        setNeedHeaders(true);// for api always we need headers
    }

    /**
     * This call will set the callback object for this request.
     *
     * @param d3ApiHttpRequestCallbacks the {@link D3ApiHttpRequestCallbacks} callback object for this request
     */
    public void setD3ApiHttpRequestCallbacks(D3ApiHttpRequestCallbacks d3ApiHttpRequestCallbacks) {
        this.d3ApiHttpRequestCallbacks = d3ApiHttpRequestCallbacks;
    }

    public void setD3InputStreamApiHttpRequestCallbacks(D3ApiInputStreamHttpRequestCallbacks d3ApiInputStreamHttpRequestCallbacks) {
        this.d3ApiInputStreamHttpRequestCallbacks = d3ApiInputStreamHttpRequestCallbacks;
    }

    /**
     * This will query the httpManager to setup the connection and
     * to queue the this request up for processing.
     *
     * @param data string containing data to send as post string. If null then no data
     *             will be posted, method will revert to a GET method (default)
     */
    protected void sendRequest(String data) {
        // The URL is resolved at send time, so URL mode and resource manager changes made before
        // this call take effect.
        setURL(getUrl());
        if (data != null) {
            // the body may carry credentials, so only its size is logged
            D3Log.d(TAG, "sendRequest data length: " + data.length());
            setPostData(data.getBytes());
        }

        if (provider != null) {
            // The same provider key is sent under both API key header names.
            addRequestHeader(D3ApiHttpRequestHeaderKeys.API_Key_Security.getValue(), provider.getApiKey());
            addRequestHeader(D3ApiHttpRequestHeaderKeys.API_Key_Security_D3.getValue(), provider.getApiKey());
            D3ApiHttpRequestAppSource appSource = getAppSourceForProvider(provider);
            if (appSource != null)
                addRequestHeader(D3ApiHttpRequestHeaderKeys.App_Source_Key.getValue(), appSource.getValue());
        }
        if (userSecurity != null) {
            // Basic credentials are userID:shortLivedPassword in Base64; for example, "u:p"
            // becomes "Basic dTpw". NO_WRAP keeps the value on one line, since a line break inside
            // a header value would split the header.
            String user = userSecurity.getUserID() + ":" + userSecurity.getShortLivedPassword();

            String auth_header = "Basic " + Base64.encodeToString(user.getBytes(), Base64.NO_WRAP);
            addRequestHeader(D3ApiHttpRequestHeaderKeys.USER_Key_Security.getValue(), auth_header);
        }

        if (device_key != null)
            addRequestHeader(D3ApiHttpRequestHeaderKeys.DEVICE_Key.getValue(), device_key);

        if (acceptMode != null)
            addRequestHeader(D3ApiHttpRequestHeaderKeys.Accept_Type.getValue(), acceptMode.getValue());

        if (contentMode != null)
            addRequestHeader(D3ApiHttpRequestHeaderKeys.Content_Type.getValue(), contentMode.getValue());


        // Body and headers are all set before queueing, so the request is complete when the shared
        // manager takes it.
        httpManager.queue(this);
    }

    /**
     * This method will be called dependent on the request type when the call is completed.
     *
     * @param conn the connection object
     */
    @Override
    protected void endingCall(HttpURLConnection conn, String uuidString) throws IOException {
        D3Log.d(TAG, "endingcall");
        // The request uuid is added to reqHeaders, so callbacks find it under "uuid" in the header
        // map they receive.
        reqHeaders.put("uuid", uuidString);
        // The raw stream and the reader wrap the same connection stream. Only the callbacks that
        // match the encoding are called, and if those are null the body is never read here.
        InputStream in = conn.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        // A Content-Encoding containing "gzip" sends the raw stream to the input stream callbacks.
        // A missing header or any other encoding sends the reader to d3ApiHttpRequestCallbacks.
        if (conn.getContentEncoding() != null && conn.getContentEncoding().contains("gzip")) {
            if (d3ApiInputStreamHttpRequestCallbacks != null) {
                d3ApiInputStreamHttpRequestCallbacks.onRequestSuccess(in, reqHeaders, conn.getResponseCode());
            }
        } else {
            if (d3ApiHttpRequestCallbacks != null) {
                d3ApiHttpRequestCallbacks.onRequestSuccess(br, reqHeaders, conn.getResponseCode());
            }
        }
    }

    @Override
    protected void onStop(Throwable t, String uuidString) {
        D3Log.e(TAG, "On Stop called " + t);

        // Failures here go only to d3ApiHttpRequestCallbacks, never to the input stream callbacks.
        // A null throwable maps to code_002, an IOException to code_000, and anything else to
        // code_unknown. Each passes an empty message, so the error text comes from the fallback in
        // getD3APIErrorObject.
        if (t == null) {
            if (d3ApiHttpRequestCallbacks != null)
                d3ApiHttpRequestCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_002, getD3APIErrorObject(D3ApiHttpRequestHTTPCode.code_002, "", uuidString));
        } else if (t instanceof IOException) {
            if (d3ApiHttpRequestCallbacks != null) {
                d3ApiHttpRequestCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_000, getD3APIErrorObject(D3ApiHttpRequestHTTPCode.code_000, "", uuidString));
            }
        } else {
            if (d3ApiHttpRequestCallbacks != null) {
                d3ApiHttpRequestCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_unknown, getD3APIErrorObject(D3ApiHttpRequestHTTPCode.code_unknown, "", uuidString));
            }
        }
    }

    /**
     * This method will be called dependent on the request type when an error
     * occurs.
     */
    @Override
    protected void onError(String uuidString)// Http exceptions
    {
        if (d3ApiHttpRequestCallbacks != null) {
            // With an error body, the error is parsed from it and tagged with the request's error
            // code. Without one, code_unknown is reported.
            if (getErrorString() != null) {
                D3APIError d3apiError = getD3APIErrorObject(getErrorCode(), getErrorString(), uuidString);
                D3Log.i(TAG, "d3ApiHttpRequestCallbacks " + d3ApiHttpRequestCallbacks + " " + d3apiError.getMessage());
                d3ApiHttpRequestCallbacks.onRequestFailed(getErrorCode(), d3apiError);
            } else {
                d3ApiHttpRequestCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_unknown, getD3APIErrorObject(D3ApiHttpRequestHTTPCode.code_unknown, "", uuidString));
            }
        }
    }

    private D3APIError getD3APIErrorObject(D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, String errMsg, String uuidString) {
        // The code passed in replaces any HttpCode that body parsing produced, and the request
        // uuid is attached.
        D3APIError d3apiError = getD3APIErrorObject(errMsg);
        if (d3apiError != null) {
            d3apiError.httpCode = String.valueOf(d3ApiHttpRequestHTTPCode.getCode());
            d3apiError.uuid = uuidString;
        }
        return d3apiError;
    }

    /**
     * This functions extracts the error details from the HTTP response and
     * populates them in the D3APIError object.
     * <p>
     * errmsg Expected from the HTTP response.
     *
     * @return the d3 api error object .
     */
    protected D3APIError getD3APIErrorObject(String errMsg) {

        // An empty message skips straight to the fallback below. Otherwise the body is tried as
        // JSON first, then as XML through the SAX parser.
        D3Log.e(TAG, "onRequestFailed errMsg " + errMsg);

        D3APIError d3apiError = new D3APIError();

        if (acceptMode != null) {
            D3Log.d(TAG, "acceptMode value " + acceptMode.getValue());

        } else {
            D3Log.d(TAG, "acceptMode value is NULL ");
        }

        if (!"".equals(errMsg)) {

            try {
                JSONObject jsonObject = new JSONObject(errMsg);
                // The fields sit either inside a "Status" object or at the top level.
                // getJSONObject throws when "Status" is missing or not an object, which leaves the
                // top-level object in use.
                try {
                    if (jsonObject.getJSONObject("Status") != null) {
                        jsonObject = jsonObject.getJSONObject("Status");
                    }
                } catch (Exception e) {
                    D3Log.d(TAG, "Json response without status object");
                }

                // Missing fields come back as empty strings, not null.
                d3apiError.httpCode = readStringValue(jsonObject, "HttpCode");
                d3apiError.errorMessage = readStringValue(jsonObject, "ErrorMsg");
                d3apiError.errorCode = readStringValue(jsonObject, "ErrorCode");

                D3Log.d(TAG, "d3apiError.httpCode is " + d3apiError.httpCode);
                D3Log.d(TAG, "d3apiError.errorMessage  is " + d3apiError.errorMessage);
                D3Log.d(TAG, "d3apiError.errorCode  is " + d3apiError.errorCode);

                // A JSON body returns here, so the fallback below never applies to it, even when
                // all three fields came back empty.
                return d3apiError;
            } catch (JSONException e) {
                D3Log.i(TAG, "Error parsing JSON, Not the standard D3 API error");
                D3SAXParser parser = new D3SAXParser();
                D3APIErrorParser d3APIErrorParser = new D3APIErrorParser();
                BufferedReader br = new BufferedReader(new StringReader(errMsg));
                try {
                    parser.parse(br, d3APIErrorParser);
                    // The parser's result replaces the blank error. If parsing throws, the blank
                    // error is kept and the fallback below fills it.
                    d3apiError = d3APIErrorParser.getD3APIError();
                } catch (Exception e1) {
                    D3Log.e(TAG, "Exception in parsing D3SAXParser " + e1);// error in
                    // parsing
                }
            }
        }
        // Fallback when nothing usable was parsed: httpCode becomes the request's error code, or
        // "0" when none was set. The message becomes the request's error string, or "unknown
        // error".
        if (d3apiError.getMessage() == null) {
            if (getErrorCode() != null) {
                d3apiError.httpCode = String.valueOf(getErrorCode().getCode());
            } else {
                d3apiError.httpCode = "0";
            }
            if (getErrorString() != null) {
                d3apiError.errorMessage = getErrorString();
            } else {
                d3apiError.errorMessage = "unknown error";
            }
            D3Log.i(TAG, "Non API error captured " + d3apiError.httpCode + "        " + d3apiError.errorMessage + "    " + d3apiError.getMessage());

        }
        return d3apiError;
    }


    /**
     * This is a getter for the timeout for this request. The default is 60
     * seconds.
     *
     * @return the timeout time in milli seconds for the request
     */
    @Override
    protected int getTimeout() {
        // 60 * 1000 = 60000 milliseconds, the 60 seconds the Javadoc states.
        return 60 * 1000;
    }

    /**
     * This will set the error code.
     *
     * @param aErrorCode the error code
     */
    public void setErrorCode(D3ApiHttpRequestHTTPCode aErrorCode) {
        errorCode = aErrorCode;
    }

    /**
     * This will return the error code.
     *
     * @return the error code
     */
    public D3ApiHttpRequestHTTPCode getErrorCode() {
        return errorCode;
    }

    /**
     * Used to get the provider type for the associated string.
     *
     * @param provider String containing provider name.
     * @return The Provider enumerated type.
     */
    public static D3ApiHttpRequestProvider getProvider(String provider) {
        // The name must not be null. Matching ignores case, so "STARZ" gives starz, and any name
        // other than the three gives unknown.
        if (provider.equalsIgnoreCase(D3ApiHttpRequestProvider.starz.getValue()))
            return D3ApiHttpRequestProvider.starz;
        else if (provider.equalsIgnoreCase(D3ApiHttpRequestProvider.encore.getValue()))
            return D3ApiHttpRequestProvider.encore;
        else if (provider.equalsIgnoreCase(D3ApiHttpRequestProvider.movieplex.getValue()))
            return D3ApiHttpRequestProvider.movieplex;
        else
            return D3ApiHttpRequestProvider.unknown;
    }

    /**
     * Used to get the App Source Key type for the associated Provider.
     *
     * @param provider Provider type for which mapping app source key is needed.
     * @return The App source key type.
     */
    private D3ApiHttpRequestAppSource getAppSourceForProvider(D3ApiHttpRequestProvider provider) {
        // Only the three named providers map to an app source. The unknown provider gets null, and
        // the deluxe app source is never returned here.
        if (provider == D3ApiHttpRequestProvider.starz) {
            return D3ApiHttpRequestAppSource.starz;
        } else if (provider == D3ApiHttpRequestProvider.encore) {
            return D3ApiHttpRequestAppSource.encore;
        } else if (provider == D3ApiHttpRequestProvider.movieplex) {
            return D3ApiHttpRequestAppSource.movieplex;
        }
        return null;
    }

    // Json Utility methods
    protected String readStringValue(JSONObject jsonObject, String attribName) {
        // These readers turn a missing key or an unconvertible value into a default (an empty
        // string, 0, or null for arrays and objects), so callers never see a JSONException.
        String retValue = "";
        try {
            retValue = jsonObject.getString(attribName);
        } catch (JSONException e) {
        }
        return retValue;
    }

    protected int readIntValue(JSONObject jsonObject, String attribName) {
        int retValue = 0;
        try {
            retValue = jsonObject.getInt(attribName);
        } catch (JSONException e) {
        }
        return retValue;
    }

    protected JSONArray readJSONArray(JSONObject jsonObject, String attribName) {

        JSONArray retObject = null;
        try {
            retObject = jsonObject.getJSONArray(attribName);
        } catch (JSONException e) {
        }
        return retObject;
    }

    protected JSONObject readJSONObject(JSONObject jsonObject, String attribName) {

        JSONObject retObject = null;
        try {
            retObject = jsonObject.getJSONObject(attribName);
        } catch (JSONException e) {
        }
        return retObject;
    }

    /**
     * This will set the current URL mode.
     *
     * @param aUrlMode the current mode
     */
    public static void setD3ApiHttpRequestUrlMode(D3ApiHttpRequestUrlMode aUrlMode) {
        // The mode is static and shared by all requests. Setting it does not set userSetUrlMode;
        // callers set that flag themselves when the mode should win over the resource manager URL.
        urlMode = aUrlMode;
    }

    /**
     * This will get the current URL mode.
     *
     * @return the current mode
     */
    public static D3ApiHttpRequestUrlMode getD3ApiHttpRequestUrlMode() {
        return urlMode;
    }

    /**
     * This will get the current URL mode.
     *
     * @return the current mode
     */
    public D3ApiHttpRequestUrlMode getUrlMode() {
        return urlMode;
    }

    /**
     * This will return the URL (with appended suffix) for the current request
     * instance. If the Resource Manager is enabled it will return the url
     * grabbed from that module. If that module is not enabled or the url is
     * null it will default to using the default url for the UrlMode.
     *
     * @return the url and suffix
     */
    public String getUrl() {
        // The resource manager URL is used only when the manager is enabled, the user has not set
        // a mode, and a URL has been received. Otherwise the mode's base value is used. Either way
        // the subclass suffix is appended, e.g. base followed by "/D3User".
        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED && !userSetUrlMode && urlFromResourceManager != null) {
            return urlFromResourceManager + getRequestSuffix();
        } else {
            return getUrlMode().getValue() + getRequestSuffix();
        }
    }

    /**
     * This will set the URL from the resource manager module.
     *
     * @param aUrl the url
     */
    public static void setUrlFromResourceManager(String aUrl) {
        // Static, so one URL serves every request. Null makes getUrl fall back to the URL mode.
        urlFromResourceManager = aUrl;
    }

    /**
     * Subclasses must implement this in order to return their suffix for the
     * url.
     *
     * @return the request suffix for the url.
     */
    protected abstract String getRequestSuffix();

    /**
     * The encapsulation of the different web service URL mode variables.
     */
    public enum D3ApiHttpRequestUrlMode {
        /**
         * Dev url mode.
         */
        dev("https://dev.api.catalog-service.example/v1"),
        /**
         * Devint url mode.
         */
        devint("https://devint.api.catalog-service.example/v1"),
        /**
         * Prod url mode.
         */
        prod("https://api.catalog-service.example/v1"),
        /**
         * Qa2 url mode.
         */
        qa2("https://qa2.api.catalog-service.example/v1");

        private String value;

        D3ApiHttpRequestUrlMode(String aValue) {
            value = aValue;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * The encapsulation of the different accept mode types.
     */
    public enum D3ApiHttpRequestAcceptMode {
        /**
         * Xml mode.
         */
        xml("application/xml"),
        /**
         * Json mode.
         */
        json("application/json");

        private String value;

        D3ApiHttpRequestAcceptMode(String aValue) {
            value = aValue;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * The encapsulation of the different content mode types.
     */
    public enum D3ApiHttpRequestContentMode {
        /**
         * Xml mode.
         */
        xml("application/xml"),
        /**
         * Json mode.
         */
        json("application/json");

        private String value;

        D3ApiHttpRequestContentMode(String aValue) {
            value = aValue;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * The enumeration of the HTTP request codes.
     */
    public enum D3ApiHttpRequestHTTPCode {
        /**
         * Unknown error.
         */
        code_unknown(-1, "Unknown Error."),

        /**
         * Couldn't connect to server.
         */
        code_000(0, "Couldn't connect to the server."),

        /**
         * Server didn't return redirected location.
         */
        code_001(1, "Server didn't return redirected location."),

        /**
         * Http force stop or die.
         */
        code_002(2, "Http Force Stop or Die."),

        /**
         * URL is invalid.
         */
        code_003(3, "URL is invalid."),

        /**
         * Unable to open connection.
         */
        code_004(4, "Unable to open connection."),

        /**
         * Server didn't return success.
         */
        code_005(5, "Server didn't return success."),

        /**
         * OK: Request was successfully processed.
         */
        code_200(200, "OK: Request was successfully processed."),

        /**
         * Created: Request was successfully processed and new resource was
         * created.
         */
        code_201(201, "Created: Request was successfully processed and new resource was created."),

        /**
         * Accepted: The request has been accepted for processing, but the
         * processing has not been completed.
         */
        code_202(202, "Accepted: The request has been accepted for processing, but the processing has not been completed."),

        /**
         * No Content: The server has fulfilled the request but does not need to
         * return an entity-body.
         */
        code_204(204, "No Content: The server has fulfilled the request but does not need to return an entity-body."),

        /**
         * Not Modified: Indicates that the client already has the most recent
         * information (see GetCatalog)
         */
        code_304(304, "Not Modified: Indicates that the client already has the most recent information (see GetCatalog)."),

        // Error codes

        /**
         * Bad Request: Client specified invalid data
         */
        code_400(400, "Bad Request: Client specified invalid data."),

        /**
         * Unauthorized: Authentication failure for the user
         */
        code_401(401, "Unauthorized: Authentication failure for the user."),

        /**
         * Forbidden: API request rejected. Typically means that API caller not
         * recognized
         */
        code_403(403, "Forbidden: API request rejected. Typically means that API caller not recognized."),

        /**
         * Not Found: The server has not found anything matching the Request-URI
         */
        code_404(404, "Not Found: The server has not found anything matching the Request-URI."),

        /**
         * Request Timeout: The server timed out waiting for the request
         */
        code_408(408, "Request Timeout: The server timed out waiting for the request."),

        /**
         * Conflict: The request could not be completed due to a conflict with
         * the current state of the resource
         */
        code_409(409, "Conflict: The request could not be completed due to a conflict with the current state of the resource."),

        /**
         * Internal Server Error: The server encountered an unexpected condition
         * which prevented it from fulfilling the request.
         */
        code_500(500, "Internal Server Error: The server encountered an unexpected condition which prevented it from fulfilling the request.");

        private int code;
        private String msg;

        D3ApiHttpRequestHTTPCode(int aCode, String aMsg) {
            code = aCode;
            msg = aMsg;
        }

        /**
         * Gets the msg.
         *
         * @return the msg
         */
        public String getMsg() {
            return msg;
        }

        /**
         * Gets the code.
         *
         * @return the code
         */
        public int getCode() {
            return code;
        }

        /**
         * This method will return the message for the associated error code.
         *
         * @param aCode The int value to compare
         * @return The associated message.
         */
        public static String getMessageForErrorCode(int aCode) {
            // Codes with no case here, including -1, return an empty string, not code_unknown's
            // message.
            switch (aCode) {
                case 0:
                    return code_000.getMsg();

                case 1:
                    return code_001.getMsg();

                case 2:
                    return code_002.getMsg();

                case 3:
                    return code_003.getMsg();

                case 4:
                    return code_004.getMsg();

                case 5:
                    return code_005.getMsg();

                case 200:
                    return code_200.getMsg();

                case 201:
                    return code_201.getMsg();

                case 202:
                    return code_202.getMsg();

                case 204:
                    return code_204.getMsg();

                case 304:
                    return code_304.getMsg();

                case 400:
                    return code_400.getMsg();

                case 401:
                    return code_401.getMsg();

                case 403:
                    return code_403.getMsg();

                case 404:
                    return code_404.getMsg();

                case 408:
                    return code_408.getMsg();

                case 409:
                    return code_409.getMsg();

                case 500:
                    return code_500.getMsg();
                default:
                    return "";
            }
        }

        /**
         * This method return the enumeration type that is associated with the
         * given int value.
         *
         * @param aCode The int value to compare.
         * @return The enumeration value for that int value.
         */
        public static D3ApiHttpRequestHTTPCode getForErrorCode(int aCode) {
            // Any code not listed, such as 302 or 503, maps to code_unknown. This switch and the
            // one above must be kept in step with the enum constants.
            switch (aCode) {
                case 0:
                    return D3ApiHttpRequestHTTPCode.code_000;

                case 1:
                    return code_001;

                case 2:
                    return code_002;

                case 3:
                    return code_003;

                case 4:
                    return code_004;

                case 5:
                    return code_005;

                case 200:
                    return code_200;

                case 201:
                    return code_201;

                case 202:
                    return code_202;

                case 204:
                    return code_204;

                case 304:
                    return code_304;

                case 400:
                    return code_400;

                case 401:
                    return code_401;

                case 403:
                    return code_403;

                case 404:
                    return code_404;

                case 408:
                    return code_408;

                case 409:
                    return code_409;

                case 500:
                    return code_500;
                default:
                    return code_unknown;
            }
        }
    }

    /**
     * The enumeration of the provider types, each with its api key.
     */
    public enum D3ApiHttpRequestProvider {
        starz("starz", "API_KEY_PLACEHOLDER_1"),

        encore("encore", "API_KEY_PLACEHOLDER_2"),

        movieplex("movieplex", "API_KEY_PLACEHOLDER_3"),

        /**
         * Unknown provider type
         */
        unknown("", "");

        private String value;
        private String api_key;

        D3ApiHttpRequestProvider(String aValue, String aKey) {
            value = aValue;
            api_key = aKey;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }

        /**
         * Used to get the api key for this provider.
         *
         * @return The api key.
         */
        public String getApiKey() {
            return api_key;
        }
    }

    private enum D3ApiHttpRequestHeaderKeys {
        API_Key_Security("X-DL-API-KEY"), API_Key_Security_D3("X-D3-API-KEY"), USER_Key_Security("Authorization"), DEVICE_Key("X-DL-DEVICE-ID"), Accept_Type("Accept"), Content_Type("Content-Type"),
        App_Source_Key("X-D3-APP-Source");

        private String value;

        D3ApiHttpRequestHeaderKeys(String aValue) {
            value = aValue;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * The d3 api http request app source.
     */
    public enum D3ApiHttpRequestAppSource {

        starz("Starz"),

        encore("Encore"),

        movieplex("Movieplex"),

        deluxe("Deluxe");

        private String value;

        /**
         * Instantiates a new d3 api http request app source.
         *
         * @param aValue the value
         */
        D3ApiHttpRequestAppSource(String aValue) {
            value = aValue;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }
    }


    /**
     * An HttpRequestCallbacks Member is used to receive status of a request
     * when it's still running asynchronously when the associated methods are
     * called.
     */
    public interface D3ApiHttpRequestCallbacks {

        /**
         * Called when the request is completed successfully, with the BufferedReader and responseHeader values
         */
        public void onRequestSuccess(BufferedReader reader, HashMap<String, String> responseHeaders, int responseCode);

        /**
         * Called when the request has failed for any number of reasons
         */
        public void onRequestFailed(D3ApiHttpRequestHTTPCode errorCode, D3APIError d3apiError);

    }

    /**
     * An HttpRequestCallbacks Member is used to receive status of a request
     * when it's still running asynchronously when the associated methods are
     * called.
     */
    public interface D3ApiInputStreamHttpRequestCallbacks {

        /**
         * Called when the request is completed successfully with the InputStream and responseHeader values
         */
        public void onRequestSuccess(InputStream inputStream, HashMap<String, String> responseHeaders, int responseCode);

        /**
         * Called when the request has failed for any number of reasons
         */
        public void onRequestFailed(D3ApiHttpRequestHTTPCode errorCode, D3APIError d3apiError);

    }
}
