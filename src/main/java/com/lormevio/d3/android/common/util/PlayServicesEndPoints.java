package com.lormevio.d3.android.common.util;

import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The Play catalog API: its base address and the endpoints of the catalog requests, relative to
 * that base. They follow the URL style of RequestFactory, so that one server answers both:
 * "content/partner/AM_Enc.json?contentId=101".
 */
public class PlayServicesEndPoints {

    /**
     * The resource config key whose value is the base address; it ends with "/".
     */
    private static final String BASE_URI_KEY = "playServicesBaseUrl";

    private static final String CONTENT = "content/partner/";
    private static final String GENRES = "genres/partner/";
    private static final String SERIES_CATEGORIES = "seriesCategories/partner/";

    /**
     * Read from the resource config, like the image service's base, so it is null until the
     * resources are loaded.
     */
    public static String getBaseUri() {
        return ResourceManager.getResourceString(D3Utils.getInstance().getApplicationContext(), BASE_URI_KEY);
    }

    public static String getGenreList() {
        return GENRES + getProductExt();
    }

    public static String getContentDetails(int contentId) {
        return CONTENT + getProductExt() + "?contentId=" + contentId;
    }

    /**
     * Only the title fields of one content item.
     */
    public static String getContentTitle(int contentId) {
        return getContentDetails(contentId) + "&include=contentId&include=title&include=properCaseTitle";
    }

    /**
     * Movies, episodes and bonus items of one contributor.
     */
    public static String getContributorCollection(int contributorId) {
        return CONTENT + getProductExt() + "?artistId=" + contributorId
                + "&contentType=Movie&contentType=Episode&contentType=Bonus";
    }

    /**
     * The content items that play the given media ids.
     */
    public static String getResumeDetailsEndpoint(String[] mediaIds) {
        StringBuilder endpoint = new StringBuilder(CONTENT).append(getProductExt()).append("?");
        for (int i = 0; i < mediaIds.length; i++) {
            if (i > 0) {
                endpoint.append("&");
            }
            endpoint.append("mediaId=").append(encode(mediaIds[i]));
        }
        return endpoint.toString();
    }

    /**
     * The series of a category, filtered by genre and rating when given, in the given title sort
     * order when given.
     */
    public static String getSeries(String categoryName, String[] genres, String[] ratings, String titleSortOrder) {
        StringBuilder endpoint = new StringBuilder(SERIES_CATEGORIES).append(getProductExt());
        endpoint.append("?name=").append(encode(categoryName));
        if (genres != null) {
            for (String genre : genres) {
                endpoint.append("&genreDescription=").append(encode(genre));
            }
        }
        if (ratings != null) {
            for (String rating : ratings) {
                endpoint.append("&mpaaRating=").append(encode(rating));
            }
        }
        if (titleSortOrder != null) {
            endpoint.append("&orderBy=").append(encode(titleSortOrder));
        }
        return endpoint.toString();
    }

    /**
     * The partner product file: "AM_" on handsets or "AT_" on tablets, then the provider's code,
     * then ".json"; for example "AM_Enc.json".
     */
    private static String getProductExt() {
        String device = D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET ? "AT_" : "AM_";
        String partner;
        if (Providers.isStarz()) {
            partner = "Starz";
        } else if (Providers.isMovieplex()) {
            partner = "MP";
        } else {
            partner = "Enc";
        }
        return device + partner + ".json";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
