/*
 * Collects the availability flag from the geolocation response: each IsAvailable element, matched
 * case-insensitively, sets validLocation.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.ArrayList;

/**
 * Parser helper class to parse geolocation service
 */
class GeoLocationParser implements D3SAXParseListener {

    private static final String TAG = GeoLocationParser.class.getSimpleName();
    /**
     * Read directly by GeoLocationHttpRequest after parsing; false until an IsAvailable element is
     * seen.
     */
    boolean validLocation;

    GeoLocationParser() {
        this.validLocation = false;
    }

    @Override
    public void elementFound(String rootElement, String localName, ArrayList<D3SAXParser.Attribute> attributeList, String characters) {
        if ("IsAvailable".equalsIgnoreCase(localName)) {
            D3Log.d(TAG, "CODE " + characters);
            // parseBoolean yields true only for "true" in any letter case; any other text, null
            // included, gives false, and a later IsAvailable element overwrites an earlier one.
            validLocation = Boolean.parseBoolean(characters);
        }
    }

    @Override
    public void elementClosed(String rootElement, String localName) {

    }
}
