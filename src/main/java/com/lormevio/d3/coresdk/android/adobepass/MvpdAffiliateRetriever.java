/*
 * Fetches an XML affiliates list over HTTP and turns it into MvpdAffiliate objects kept only if
 * they are offered by one provider name. retrieveAffiliates opens the connection and hands the
 * stream to parseAffiliates. parseAffiliates walks the pull-parser events, fills the current
 * affiliate from each child element, and at the affiliate's end tag asks isOffered whether to keep
 * it. Kept friends affiliates also have their ids added to the shared
 * MvpdAffiliate.friendsAffiliateIds set, which this code only adds to, so ids build up across
 * calls.
 */
package com.lormevio.d3.coresdk.android.adobepass;

import android.util.Xml;

import com.lormevio.d3.coresdk.android.util.D3Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the affiliates (TV providers) file. Its format:
 * <pre>
 * &lt;Affiliates&gt;
 *   &lt;Affiliate&gt;
 *     &lt;ID&gt;Comcast_SSO&lt;/ID&gt;&lt;MvpdName&gt;Comcast&lt;/MvpdName&gt;&lt;DisplayName&gt;XFINITY&lt;/DisplayName&gt;
 *     &lt;LogoUrl&gt;https://...&lt;/LogoUrl&gt;&lt;WebSiteUrl&gt;https://...&lt;/WebSiteUrl&gt;
 *     &lt;Primary&gt;true&lt;/Primary&gt;&lt;Friends&gt;false&lt;/Friends&gt;&lt;MediaAuthZ&gt;false&lt;/MediaAuthZ&gt;
 *     &lt;ObtainAllowedRatings&gt;false&lt;/ObtainAllowedRatings&gt;&lt;SuppressedFields&gt;Email,PhoneNum&lt;/SuppressedFields&gt;
 *     &lt;Providers&gt;starz,encore&lt;/Providers&gt;
 *   &lt;/Affiliate&gt;
 * &lt;/Affiliates&gt;
 * </pre>
 * Absent booleans are false. An affiliate without Providers is offered by every provider.
 */
public class MvpdAffiliateRetriever {

    private static final String TAG = MvpdAffiliateRetriever.class.getSimpleName();

    /**
     * Fetches the file on the calling thread and returns the affiliates offered by the given
     * provider, in file order. adobeSpURL, the Adobe Pass server the affiliates sign in through,
     * does not change the list. Any failure is thrown to the caller.
     */
    public static ArrayList<MvpdAffiliate> retrieveAffiliates(String provider, String adobeSpURL, URL affiliatesURL)
            throws IOException, XmlPullParserException {
        D3Log.d(TAG, "FETCHING AFFILIATES FILE " + affiliatesURL);
        HttpURLConnection urlConnection = (HttpURLConnection) affiliatesURL.openConnection();
        // Each timeout is 60 * 1000 ms, or 60 seconds; going over it throws a
        // SocketTimeoutException, which is an IOException, to the caller.
        urlConnection.setConnectTimeout(60 * 1000);
        urlConnection.setReadTimeout(60 * 1000);
        // An HTTP error status makes this throw an IOException before the try block, so in that
        // case there is no stream to close.
        InputStream inputStream = urlConnection.getInputStream();
        try {
            return parseAffiliates(inputStream, provider);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                // Ignore errors when closing
            }
        }
    }

    private static ArrayList<MvpdAffiliate> parseAffiliates(InputStream inputStream, String provider)
            throws IOException, XmlPullParserException {
        ArrayList<MvpdAffiliate> affiliates = new ArrayList<MvpdAffiliate>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(inputStream, null);
        // affiliate is non-null only between an Affiliate start tag and its end tag, so child
        // elements outside an Affiliate are skipped.
        MvpdAffiliate affiliate = null;
        String providers = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("Affiliate".equals(name)) {
                    affiliate = new MvpdAffiliate();
                    // Resetting providers keeps one affiliate's Providers list from carrying over
                    // to the next affiliate.
                    providers = null;
                } else if (affiliate != null) {
                    // nextText reads the element's text and moves to its end tag; it throws
                    // XmlPullParserException if the element has child elements. Unknown element
                    // names are read here and then ignored.
                    String text = parser.nextText().trim();
                    if ("ID".equals(name)) {
                        affiliate.id = text;
                    } else if ("MvpdName".equals(name)) {
                        affiliate.mvpdName = text;
                    } else if ("DisplayName".equals(name)) {
                        affiliate.displayName = text;
                    } else if ("LogoUrl".equals(name)) {
                        affiliate.logoUrl = text;
                    } else if ("WebSiteUrl".equals(name)) {
                        affiliate.mvpdWebSiteUrl = text;
                    } else if ("Primary".equals(name)) {
                        // parseBoolean gives true only for "true", in any case; values such as
                        // "yes" or "1" give false.
                        affiliate.primary = Boolean.parseBoolean(text);
                    } else if ("Friends".equals(name)) {
                        affiliate.friends = Boolean.parseBoolean(text);
                    } else if ("MediaAuthZ".equals(name)) {
                        affiliate.mediaAuthZ = Boolean.parseBoolean(text);
                    } else if ("ObtainAllowedRatings".equals(name)) {
                        affiliate.obtainAllowedRatings = Boolean.parseBoolean(text);
                    } else if ("SuppressedFields".equals(name)) {
                        // For example, "Email, ,PhoneNum" yields Email and PhoneNum, because blank
                        // pieces are dropped and each piece is trimmed.
                        for (String field : text.split(",")) {
                            if (field.trim().length() > 0) {
                                affiliate.suppressedFields.add(field.trim());
                            }
                        }
                    } else if ("Providers".equals(name)) {
                        // The list is kept aside until the end tag, because Providers may come
                        // before or after the other fields.
                        providers = text;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "Affiliate".equals(parser.getName())) {
                if (isOffered(providers, provider)) {
                    if (affiliate.friends) {
                        // Only kept affiliates register their friends id, so an affiliate filtered
                        // out by provider is not looked up as friends.
                        MvpdAffiliate.friendsAffiliateIds.add(affiliate.id);
                    }
                    affiliates.add(affiliate);
                }
                affiliate = null;
            }
        }
        D3Log.d(TAG, "Obtained " + affiliates.size() + " affiliates for " + provider);
        return affiliates;
    }

    private static boolean isOffered(String providers, String provider) {
        if (providers == null) {
            // A missing Providers element means every provider offers this affiliate.
            return true;
        }
        for (String name : providers.split(",")) {
            // The match is trimmed and ignores case, so "starz, Encore" offers provider "encore".
            // A null provider matches no name, so it gets only the affiliates that have no
            // Providers element.
            if (name.trim().equalsIgnoreCase(provider)) {
                return true;
            }
        }
        return false;
    }
}
