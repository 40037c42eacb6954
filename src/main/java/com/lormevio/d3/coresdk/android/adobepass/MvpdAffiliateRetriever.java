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
 *   &lt;Affiliate id="Comcast_SSO" name="Comcast" displayName="XFINITY"
 *       logoUrl="https://.../xfinity.png" webSiteUrl="https://..."
 *       primary="true" mediaAuthZ="false" obtainAllowedRatings="false"
 *       suppressedFields="Email,PhoneNum" providers="starz,encore"/&gt;
 * &lt;/Affiliates&gt;
 * </pre>
 * Boolean attributes are false when absent. An affiliate without a providers attribute is offered
 * by every provider.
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
        urlConnection.setConnectTimeout(60 * 1000);
        urlConnection.setReadTimeout(60 * 1000);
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
        parser.setInput(inputStream, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "Affiliate".equals(parser.getName())
                    && isOffered(parser.getAttributeValue(null, "providers"), provider)) {
                MvpdAffiliate affiliate = new MvpdAffiliate();
                affiliate.id = parser.getAttributeValue(null, "id");
                affiliate.mvpdName = parser.getAttributeValue(null, "name");
                affiliate.displayName = parser.getAttributeValue(null, "displayName");
                affiliate.logoUrl = parser.getAttributeValue(null, "logoUrl");
                affiliate.mvpdWebSiteUrl = parser.getAttributeValue(null, "webSiteUrl");
                affiliate.primary = Boolean.parseBoolean(parser.getAttributeValue(null, "primary"));
                affiliate.mediaAuthZ = Boolean.parseBoolean(parser.getAttributeValue(null, "mediaAuthZ"));
                affiliate.obtainAllowedRatings = Boolean.parseBoolean(parser.getAttributeValue(null, "obtainAllowedRatings"));
                String suppressedFields = parser.getAttributeValue(null, "suppressedFields");
                if (suppressedFields != null) {
                    for (String field : suppressedFields.split(",")) {
                        affiliate.suppressedFields.add(field.trim());
                    }
                }
                affiliates.add(affiliate);
            }
        }
        D3Log.d(TAG, "Obtained " + affiliates.size() + " affiliates for " + provider);
        return affiliates;
    }

    private static boolean isOffered(String providers, String provider) {
        if (providers == null) {
            return true;
        }
        for (String name : providers.split(",")) {
            if (name.trim().equalsIgnoreCase(provider)) {
                return true;
            }
        }
        return false;
    }
}
