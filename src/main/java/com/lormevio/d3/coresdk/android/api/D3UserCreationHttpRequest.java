package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.adobepass.AdobePassManager;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

/**
 * This class is the derived from the {@link UserCreationHttpRequest} class and
 * creates a D3 user account. For usage instructions please goto
 * {@link UserCreationHttpRequest}.
 */
public class D3UserCreationHttpRequest extends UserCreationHttpRequest implements
        D3ApiHttpRequest.D3ApiHttpRequestCallbacks {


    /**
     * Base constructor of the user creation request.
     *
     * @param provider                 The provider of this request.
     * @param d3ApiHttpRequestCallbacks The creation callback interface.
     */
    public D3UserCreationHttpRequest(D3ApiHttpRequestProvider provider, UserCreationCallback d3ApiHttpRequestCallbacks) {
        super(provider, d3ApiHttpRequestCallbacks);
    }

    /**
     * The main way to access this request. This will post the user creation
     * XML to the dmAPI.
     */
    @Override
    public void createUserAccount(UserSecurity aUserSecurity, AdobePassManager mAdobePassManager) {
        StringBuffer requestXML = new StringBuffer();
        requestXML.append("<D3UserCreationRequest>");
        // User-supplied values are escaped, so characters such as & or < cannot alter the element
        // structure. A null value is appended by StringBuffer as the text "null".
        requestXML.append("<RegisteredUserID>").append(escapeXml(aUserSecurity.getUsername())).append("</RegisteredUserID>");
        requestXML.append("<RegisteredPassword>").append(escapeXml(aUserSecurity.getPassword())).append("</RegisteredPassword>");
        requestXML.append("<Application>").append(provider.getValue()).append("</Application>");
        requestXML.append("<ClientDeviceID>").append(escapeXml(aUserSecurity.getDeviceID())).append("</ClientDeviceID>");
        requestXML.append("</D3UserCreationRequest>");

        // A non-null body makes sendRequest post this XML.
        sendRequest(requestXML.toString());
    }

    /**
     * Escapes the XML special characters of a value; null stays null.
     */
    private static String escapeXml(String value) {
        // Each of the five special characters becomes its entity, e.g. a<b&c becomes a&lt;b&amp;c;
        // every other character passes through unchanged.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    /**
     * This will return the URL suffix for the current request instance.
     *
     * @return the request suffix
     */
    @Override
    protected String getRequestSuffix() {
        // getUrl appends this to the base URL.
        return "/D3User";
    }

}
