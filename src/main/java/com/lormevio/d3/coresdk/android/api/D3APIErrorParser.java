package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.ArrayList;

/**
 * Concrete implementation for the D3SAXParseListener interface
 */
class D3APIErrorParser implements D3SAXParseListener {

    // Log tag
    private static final String TAG = D3ApiHttpRequest.class.getSimpleName();

    /**
     * The error collected while parsing the XML
     */
    D3APIError d3APIError = new D3APIError();

    /**
     * Default Constructor for error parser
     */
    public D3APIErrorParser() {
    }

    /**
     * Return the D3APIError as collected from parsing the XML.
     *
     * @return d3APIError object
     */
    public D3APIError getD3APIError() {
        // Returns the same instance the parser fills, not a copy, so its fields reflect every
        // element seen so far.
        return d3APIError;
    }

    /**
     * Called when an element is found
     *
     * @param root                Root node being searched for
     * @param element             Element node name found
     * @param attributes          Attributes found
     * @param characterDataBuffer Character data contained within the element tags
     */
    @Override
    public void elementFound(String root, String element, ArrayList<D3SAXParser.Attribute> attributes, String characterDataBuffer) {

        /** Searching for the httpCode node */
        if ("HttpCode".equalsIgnoreCase(element)) {

            // Element names match regardless of case. A missing body is stored as "", so the field
            // is never null once its element is seen. A repeated element overwrites the earlier
            // value, so the last one wins.
            if (characterDataBuffer != null) {

                // Logs under the D3ApiHttpRequest tag, since TAG takes that class's name.
                D3Log.d(TAG, "CODE httpCode" + characterDataBuffer);

                d3APIError.httpCode = characterDataBuffer;

            } else {

                D3Log.d(TAG, "CODE no httpCode");

                d3APIError.httpCode = "";

            }

        }

        /** Searching for the error node */
        if ("ErrorMsg".equalsIgnoreCase(element)) {

            // ErrorMsg and ErrorCode are logged at warning level, while HttpCode is logged only at
            // debug level.
            if (characterDataBuffer != null) {

                D3Log.w(TAG, "CODE errorMessage" + characterDataBuffer);

                d3APIError.errorMessage = characterDataBuffer;

            } else {

                D3Log.w(TAG, "CODE no errorMessage");

                d3APIError.errorMessage = "";

            }

        }

        /** Searching for the error code node */
        if ("ErrorCode".equalsIgnoreCase(element)) {

            if (characterDataBuffer != null) {

                D3Log.w(TAG, "CODE errorCode" + characterDataBuffer);

                d3APIError.errorCode = characterDataBuffer;

            } else {

                D3Log.w(TAG, "CODE no errorCode");

                d3APIError.errorCode = "";

            }

        }

    }

    /**
     * Called when an element is closed
     *
     * @param root    Root node that is closing
     * @param element Element node name that is closing down
     */
    @Override
    public void elementClosed(String root, String element) {

    }
}
