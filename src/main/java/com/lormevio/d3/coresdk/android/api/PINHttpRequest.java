/*
 * Handles the user's PIN endpoint at /users/{userID}/pin in two ways: getPINChallenge issues a GET
 * whose body is parsed for the PIN, and sendPINReminder issues a POST whose body is not read. Each
 * public method records the action and the HTTP verb in fields before calling sendRequest, since
 * getRequestMethod returns the stored verb and onRequestSuccess branches on the stored action.
 * Results go to PINCallback with code 200 for the challenge and code 202 for the reminder, and
 * parse errors become code 500.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.PINCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;

public class PINHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    private static final String TAG = PINHttpRequest.class.getSimpleName();
    private static String suffix = "/users/";

    private enum ACTION {
        REQUEST_PIN, REMINDER_PIN;
    }

    private PINCallback callback;

    /**
     * Defaults to GET so getRequestMethod returns a verb even before either public method has run.
     */
    private HttpRequest.HttpRequestMethod requestMethod = HttpRequest.HttpRequestMethod.get;
    /**
     * Null until a public method runs; onRequestSuccess treats any value other than REMINDER_PIN,
     * null included, as a PIN challenge.
     */
    private ACTION action;

    public PINHttpRequest(UserSecurity userSecurity, D3ApiHttpRequestProvider apiRequestProvider, PINCallback callback) {
        super(userSecurity, null, null, D3ApiHttpRequestAcceptMode.xml, null, apiRequestProvider, null);
        this.setD3ApiHttpRequestCallbacks(this);
        this.callback = callback;
    }

    @Override
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public void onRequestSuccess(BufferedReader bufferedReader, HashMap<String, String> responseHeaders, int responseCode) {
        if (this.action == ACTION.REMINDER_PIN) {
            if (this.callback != null) {
                // The reminder body is not read, and code 202 is reported whatever responseCode
                // the server returned.
                this.callback.onRequestSuccess(null, D3ApiHttpRequestHTTPCode.code_202);
            }
        } else {
            try {
			    /*
			     * Parse response
				 */
                D3SAXParser saxParser = new D3SAXParser();
                PINParser mPINParser = new PINParser();
                saxParser.parse(bufferedReader, mPINParser);

                String pin = mPINParser.getPIN();

                if (this.callback != null) {
                    // Code 200 is reported regardless of responseCode, and pin is the empty string
                    // if no string element was found.
                    this.callback.onRequestSuccess(pin, D3ApiHttpRequestHTTPCode.code_200);
                }
            } catch (Exception e) {
                D3Log.e(TAG, "API request succeeded : " + "Failed on parsing response " + e.getMessage());
                if (this.callback != null) {
                    this.callback.onRequestFailed(D3ApiHttpRequestHTTPCode.code_500, null);
                }
            }
        }
    }

    @Override
    public void onRequestFailed(D3ApiHttpRequestHTTPCode httpCode, D3APIError error) {
        if (this.callback != null) {
            this.callback.onRequestFailed(httpCode, error);
        }
    }

    @Override
    protected String getRequestSuffix() {
        // For user ID 42 this gives /users/42/pin for both actions; only the verb differs.
        return suffix + this.userSecurity.getUserID() + "/pin";
    }

    /**
     * Request a pin challenge.
     * Response contains PIN.
     */
    public void getPINChallenge() {
        // Action and verb are set before sendRequest so that the verb used and the response
        // handling match this call.
        this.action = ACTION.REQUEST_PIN;
        this.requestMethod = HttpRequest.HttpRequestMethod.get;
        sendRequest(null);
    }

    /**
     * Send new pin to the user depending on the type of account using forgot PIN.
     * Response 202
     */
    public void sendPINReminder() {
        this.action = ACTION.REMINDER_PIN;
        this.requestMethod = HttpRequest.HttpRequestMethod.post;
        sendRequest(null);
    }


    /**
     * Keeps the text of the last string element, matched case-insensitively, whose characters are
     * non-null; it starts as the empty string.
     */
    class PINParser implements D3SAXParseListener {

        String pin;

        public PINParser() {
            this.pin = "";
        }

        public String getPIN() {
            return pin;
        }

        @Override
        public void elementFound(String rootElement, String localName, ArrayList<D3SAXParser.Attribute> attributeList, String characters) {
            if ("string".equalsIgnoreCase(localName)) {
                if (characters != null) {
                    pin = characters;
                }
            }
        }

        @Override
        public void elementClosed(String rootElement, String localName) {

        }

    }
}
