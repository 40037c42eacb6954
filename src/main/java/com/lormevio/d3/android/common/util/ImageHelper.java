/*
 * Builds image URLs for content from three parts: a base URI read from app resources, a partner
 * and device prefix, and a size name. Each public getter picks one of four path templates (studio
 * art, key art, marquee or the CR background) and a size, which is either fixed or taken from the
 * current ImageProfile. The base URI, the profile and the partner prefix are cached in static
 * fields on first use. So the profile manager must be initialized before any profile-based getter
 * runs, and later changes to device type, provider or profile do not reach those cached parts.
 */
package com.lormevio.d3.android.common.util;

import android.net.Uri;
import android.util.SparseArray;

import com.lormevio.d3.coresdk.android.catalog.core.domain.ImageProfile;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.alroto.android.model.PlayContent;

/**
 * This class is used to get Image URL's
 */
public class ImageHelper {

    private static final String TAG = ImageHelper.class.getSimpleName();
    private static final String BACKGROUND = "background";
    /**
     * Path templates filled by String.format with the partner prefix, content id, lowercase device
     * letter, then the size and, for marquees, a content type string.
     */
    private static final String crEndpoint = "partner/%s/contentId/%d/key/a%s_cr_%s";
    private static final String marqueeEndpoint = "partner/%s/contentId/%d/key/a%s_marquee_%s_%s";
    private static final String studioArtEndpoint = "partner/%s/contentId/%d/key/a%s_studio_art_%s";
    private static final String keyArtEndpoint = "partner/%s/contentId/%d/key/a%s_key_art_%s";
    private static SparseArray<String> imageSizeMap = null;
    /**
     * Filled lazily on first use; nothing in this class resets them afterwards.
     */
    private static String baseURL;
    private static ImageProfile currentProfile;
    private static String partnerEndpoint;

    /**
     * Reads the base URI resource string once; a null result is not cached, so the lookup is
     * retried on the next call.
     */
    private static String getBaseUri() {
        if (baseURL == null) {
            baseURL = ResourceManager.getResourceString(
                    D3Utils.getInstance().getApplicationContext(), "StarzImageService");
        }
        return baseURL;
    }

    public static String getSecondScreenMiniImage(int contentId) {
        return getStudioArtURL(contentId, "medium");
    }

    public static String getSecondScreenReceiverImage(int contentId) {
        return getCRBackgroundUrl(contentId);
    }

    public static String getExpandedControlsURL(int contentId) {
        return getKeyArtURL(contentId, getCurrentProfile().getExpandedControls());
    }

    public static String getExpandedControlsLandscapeURL(int contentId) {
        return getCRBackgroundUrl(contentId);
    }

    public static String getFeaturedMarqueeURL(int contentId, PlayContent.ContentType contentType) {
        return getMarqueeURL(contentId, contentType, getCurrentProfile().getPromotedMarquee());
    }

    public static String getFeaturedCarousalURL(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getPromotedCarousal());
    }

    public static String getOriginalsMarqueeURL(int contentId, PlayContent.ContentType contentType) {
        return getMarqueeURL(contentId, contentType, getCurrentProfile().getPromotedMarquee());
    }

    public static String getOriginalCarousalURL(int contentId, PlayContent.ContentType contentType) {
        return getStudioArtURL(contentId, getCurrentProfile().getPromotedCarousal()); // Same as featured
    }

    public static String getMiniInfoOverlay(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getMiniInfoOverlay());
    }

    public static String getMovieLandingURL(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getMoviesLanding());
    }

    public static String getSeriesLandingURL(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getSeriesLanding());
    }

    public static String getSeriesDetailURL(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getSeriesDetailsMain());
    }

    public static String getSeriesDetailEpisodic(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getSeriesDetailsEpisode());
    }

    public static String getMoviesDetailMain(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getMovieDetailsMain());
    }

    public static String getMoviesDetailKeyArt(int contentId) {
        return getKeyArtURL(contentId, getCurrentProfile().getMovieDetailsKey());
    }

    public static String getMoviesDetailBonus(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getMovieDetailsBonus());
    }

    public static String getCollectionsOverlay(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getCollectionsOverlay());
    }

    public static String getResumeList(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getResumeList());
    }

    /**
     * Uses the fixed size "small" instead of a profile value, so unlike the other studio-art
     * getters it works before the profile manager is initialized.
     */
    public static String getPlayListSmall(int contentId) {
        final Uri imageUri = Uri.parse(getBaseUri()).buildUpon().
                appendEncodedPath(String.format(studioArtEndpoint, getPartnerEndpoint(), contentId,
                        getDeviceType().toLowerCase(), "small")).build();
        return imageUri.toString();
    }

    public static String getSearchResult(int contentId) {
        return getStudioArtURL(contentId, getCurrentProfile().getSearchResult());
    }

    /**
     * Example: on a handset, content id 42, size "large" and a MOVIE type give
     * "partner/AM_<partner>/contentId/42/key/am_marquee_large_movie", appended to the base URI
     * without further encoding.
     */
    private static String getMarqueeURL(int contentId, PlayContent.ContentType contentType, String imageSize) {
        final Uri imageUri = Uri.parse(getBaseUri()).buildUpon().
                appendEncodedPath(String.format(marqueeEndpoint, getPartnerEndpoint(), contentId,
                        getDeviceType().toLowerCase(), imageSize, getContentTypeStr(contentType))).build();
        return imageUri.toString();
    }

    private static String getStudioArtURL(int contentId, String imageSize) {
        final Uri imageUri = Uri.parse(getBaseUri()).buildUpon().
                appendEncodedPath(String.format(studioArtEndpoint, getPartnerEndpoint(), contentId,
                        getDeviceType().toLowerCase(), imageSize)).build();
        return imageUri.toString();
    }

    private static String getKeyArtURL(int contentId, String imageSize) {
        final Uri imageUri = Uri.parse(getBaseUri()).buildUpon().
                appendEncodedPath(String.format(keyArtEndpoint, getPartnerEndpoint(), contentId,
                        getDeviceType().toLowerCase(), imageSize)).build();
        return imageUri.toString();
    }

    /**
     * Uses the fixed "background" size, so, like getPlayListSmall, it needs no image profile.
     */
    private static String getCRBackgroundUrl(int contentId) {
        final Uri imageUri = Uri.parse(getBaseUri()).buildUpon().
                appendEncodedPath(String.format(crEndpoint, getPartnerEndpoint(), contentId,
                        getDeviceType().toLowerCase(), BACKGROUND)).build();
        return imageUri.toString();
    }

    /**
     * Fetches the profile once from ImageProfileManager, which throws IllegalAccessError if
     * initialize() has not run; the first result is kept even if the manager is initialized again.
     */
    private static ImageProfile getCurrentProfile() {
        if (currentProfile == null) {
            currentProfile = ImageProfileManager.getInstance().getCurrentProfile();
        }
        return currentProfile;
    }

    /**
     * A null type gives an empty string, so the marquee key ends in an underscore; types not
     * listed use their enum constant name unchanged.
     */
    private static String getContentTypeStr(PlayContent.ContentType contentType) {
        String str = "";
        if (contentType != null) {
            switch (contentType) {
                case MOVIE:
                    str = "movie";
                    break;
                case EPISODE:
                    str = "episode";
                    break;
                case SERIES_WITH_SEASON:
                case SERIES:
                    str = "series";
                    break;
                default:
                    str = contentType.name();
            }
        }
        return str;
    }

    /**
     * Built once from the uppercase device letter and partner abbreviation, e.g. "AM_<partner>" on
     * a handset; if getPartner throws, nothing is cached and the next call tries again.
     */
    private static String getPartnerEndpoint() {
        if (partnerEndpoint == null) {
            String partnerStr = "A%s_%s";
            partnerEndpoint = String.format(partnerStr, getDeviceType(), getPartner());
        }
        return partnerEndpoint;
    }

    /**
     * Any device type other than HANDSET maps to "T"; the letter is uppercase in the partner
     * prefix, and callers lowercase it inside the image key.
     */
    private static String getDeviceType() {
        return D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.HANDSET ? "M" : "T";
    }

    /**
     * Maps the provider name, ignoring case, to its URL abbreviation. Any other provider,
     * including null, throws IllegalArgumentException, which propagates out of any URL getter
     * while the prefix is uncached.
     */
    private static String getPartner() {
        String partner = "";
        String provider = Providers.getProvider();
        if ("starz".equalsIgnoreCase(provider)) {
            partner = "Starz";
        } else if ("encore".equalsIgnoreCase(provider)) {
            partner = "Enc";
        } else if ("movieplex".equalsIgnoreCase(provider)) {
            partner = "MP";
        } else {
            throw new IllegalArgumentException("Does not support provider " + provider);
        }
        return partner;
    }
}
