/*
 * Fills a single user security object from SAX element events, and callers read it back once
 * parsing ends. Element names match without regard to case and the parent element is ignored, so a
 * repeated tag overwrites the earlier value.
 */
package com.lormevio.d3.coresdk.android.api.parser;

import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.ArrayList;

public class UserCreationResponseParser implements D3SAXParseListener {
    private static final String TAG = "UserRegistrationParser";

    /**
     * Created with the parser, so reusing one parser keeps values from an earlier response unless
     * they are overwritten.
     */
    UserSecurity userSecurity = new UserSecurity();

    public UserSecurity getUserSecurity() {
        return userSecurity;
    }

    public void elementFound(String parentElement, String element, ArrayList<D3SAXParser.Attribute> attributeList, String elementValue) {
        if ("UserID".equalsIgnoreCase(element)) {
            D3Log.d(TAG, "CODE " + elementValue);
            userSecurity.setUserID(elementValue);
        } else if ("DeviceID".equalsIgnoreCase(element)) {
            D3Log.d(TAG, "CODE " + elementValue);
            userSecurity.setDeviceID(elementValue);
        } else if ("ShortLivedPassword".equalsIgnoreCase(element)) {
            // the password itself is kept out of the log
            D3Log.d(TAG, "CODE [hidden]");
            userSecurity.setShortLivedPassword(elementValue);
        } else if ("IsNewUser".equalsIgnoreCase(element)) {
            D3Log.d(TAG, "CODE " + elementValue);
            // Only "true" in any case gives true; null, empty text or a value such as "1" gives
            // false.
            userSecurity.setNewUser(Boolean.parseBoolean(elementValue));
        }
    }

    public void elementClosed(String parentElement, String element) {
    }
}
