/*
 * Fetches the Adobe Pass requestor record from /ap/requestor as JSON and turns it into an
 * AdobePassRequestor holding an ID and a Signature. getAdobePassRequestor starts a GET. The
 * instance is its own base-request callback, so the body arrives in onRequestSuccess, which reads
 * one flat JSON object with a shared Jackson factory. The parsed item, or an error code, is then
 * forwarded to the AdobePassRequestorCallbacks given at construction, if there is one.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.AdobePassRequestorCallbacks;
import com.lormevio.d3.coresdk.android.api.response.AdobePassRequestor;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.util.D3Log;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedReader;
import java.io.EOFException;
import java.util.HashMap;

public class AdobePassRequestorHttpRequest extends D3ApiHttpRequest implements
        D3ApiHttpRequest.D3ApiHttpRequestCallbacks {
    private static final String TAG = AdobePassRequestorHttpRequest.class
            .getSimpleName();

    /**
     * One factory is shared by all instances, but each response still gets its own parser.
     */
    private static JsonFactory sJsonFactory = new JsonFactory();

    private AdobePassRequestorCallbacks adobePassRequestorCallbacks;

    public AdobePassRequestorHttpRequest(D3ApiHttpRequestProvider d3ApiHttpRequestProvider,
                                         AdobePassRequestorCallbacks adobePassRequestorCallbacks) {
        super(null, null, null,
                D3ApiHttpRequest.D3ApiHttpRequestAcceptMode.json, null,
                d3ApiHttpRequestProvider, null);

        this.setD3ApiHttpRequestCallbacks(this);

        this.adobePassRequestorCallbacks = adobePassRequestorCallbacks;

    }

    @Override
    protected String getRequestSuffix() {

        return "/ap/requestor";
    }

    @Override
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return HttpRequest.HttpRequestMethod.get;
    }

    public void getAdobePassRequestor() {
        this.sendRequest(null);
    }

    @Override
    public void onRequestSuccess(BufferedReader reader,
                                 HashMap<String, String> map, int statusCode) {
        try {

            JsonParser jp = sJsonFactory.createJsonParser(reader);
            String currentName, value;
            AdobePassRequestor item = new AdobePassRequestor();
            // A wrong first token is only logged, and parsing continues with the next token.
            if (jp.nextToken() != JsonToken.START_OBJECT) {
                D3Log.e(TAG, "Invalid start at beginning of file " );
            }
            JsonToken token;
            // Each pass reads a field name, then the token after it. For example,
            // {"ID":"a","Signature":"s"} sets id to "a" and signature to "s". Keys match
            // case-insensitively.
            while ((token = jp.nextToken()) != JsonToken.END_OBJECT) {
                if (token == null) {
                    // If the stream ends before the closing brace, this throws, and the catch
                    // turns it into code_500.
                    throw new EOFException("Unexpected end of response");
                }

                currentName = jp.getCurrentName();
                jp.nextToken(); // move to value, or
                // START_OBJECT/START_ARRAY
                value = jp.getText();


                if ("ID"
                        .equalsIgnoreCase(currentName)) {
                    D3Log.d(TAG,
                            "Store ID ~ " + currentName + ":" + value);
                    item.id = value;
                } else if ("Signature"
                        .equalsIgnoreCase(currentName)) {
                    D3Log.d(TAG,
                            "Store Signature ~ " + currentName + ":" + value);
                    item.signature = value;
                } else {
                    // Unknown keys are logged and skipped, so extra fields do not fail the
                    // request.
                    D3Log.e(TAG, "Invalid element in JSON " + currentName + ":" + value);
                }

            }
            // This call sits inside the try, so an exception thrown by the success callback is
            // also reported as code_500.
            if (adobePassRequestorCallbacks != null) {
                adobePassRequestorCallbacks.onRequestSuccess(item);
            }

        } catch (Exception e) {
            D3Log.e(TAG, e.getMessage(), e);

            D3Log.e(TAG,
                    "onRequestSucceded but failed during parsing response. Throwing error 500 ");
            if (adobePassRequestorCallbacks != null) {
                adobePassRequestorCallbacks
                        .onRequestFailed(D3ApiHttpRequestHTTPCode.code_500);
            }

        }

    }

    @Override
    public void onRequestFailed(D3ApiHttpRequestHTTPCode errorCode, D3APIError d3ApiError) {
        if (adobePassRequestorCallbacks != null) {
            // Only the error code is forwarded; the D3APIError is dropped.
            adobePassRequestorCallbacks.onRequestFailed(errorCode);
        }

    }
}
