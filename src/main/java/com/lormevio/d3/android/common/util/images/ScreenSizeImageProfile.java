/*
 * Turns one parsed image configuration into an image profile whose getters give a size string for
 * each screen area. The constructor stores a readable label and fills a map from image-type
 * constant to size, matching each entry's type name upper-cased against the constant names. Each
 * area getter asks D3Utils for the current orientation at call time, so one instance answers with
 * the landscape entry or its _PORT counterpart as the device rotates. A getter returns null when
 * the configuration listed no entry for the key it chose.
 */
package com.lormevio.d3.android.common.util.images;

import android.content.res.Configuration;

import com.lormevio.d3.coresdk.android.catalog.core.domain.ImageProfile;
import com.lormevio.d3.coresdk.android.util.D3Utils;

import java.util.HashMap;
import java.util.Locale;

public class ScreenSizeImageProfile implements ImageProfile{

    /**
     * Filled only in the constructor; a type listed twice keeps the size from its later entry,
     * since put replaces the earlier value.
     */
    private HashMap<imageTypes,String> imageArray = new HashMap<>();
    private String configName;
    /**
     * Constants are looked up by name from configuration text, so renaming one stops matching
     * entries from loading; each landscape constant has a _PORT twin used in every non-landscape
     * orientation.
     */
    public enum imageTypes {
        PROMOTED_MARQUEE,
        PROMOTED_CAROUSAL,
        MINI_INFO_OVERLAY,
        MOVIES_LANDING,
        SERIES_LANDING,
        SERIES_DETAILS_MAIN,
        SERIES_DETAILS_EPISODE,
        MOVIE_DETAILS_MAIN,
        MOVIE_DETAILS_KEY,
        MOVIE_DETAILS_BONUS,
        COLLECTIONS_OVERLAY,
        RESUME_LIST,
        SEARCH_RESULT,
        SS_EXPANDED_CONTROLS,
        PROMOTED_MARQUEE_PORT,
        PROMOTED_CAROUSAL_PORT,
        MINI_INFO_OVERLAY_PORT,
        MOVIES_LANDING_PORT,
        SERIES_LANDING_PORT,
        SERIES_DETAILS_MAIN_PORT,
        SERIES_DETAILS_EPISODE_PORT,
        MOVIE_DETAILS_MAIN_PORT,
        MOVIE_DETAILS_KEY_PORT,
        MOVIE_DETAILS_BONUS_PORT,
        COLLECTIONS_OVERLAY_PORT,
        RESUME_LIST_PORT,
        SEARCH_RESULT_PORT,
        SS_EXPANDED_CONTROLS_PORT
    }

    public ScreenSizeImageProfile(ImageConfiguration imageProfiles) {
        // Example: type "tablet", width "1280" and height "800" give "tablet : 1280 x 800"; width
        // and height are joined as raw strings, not parsed.
        configName = imageProfiles.type +" : "+ imageProfiles.width +" x "+ imageProfiles.height;
        // A null sizes list throws NullPointerException here, and an empty one leaves every area
        // getter returning null.
        for (ImageConfigSizes size : imageProfiles.sizes) {
            // Locale.ROOT keeps upper-casing the same on every device locale, so
            // "movies_landing_port" becomes MOVIES_LANDING_PORT; a name matching no constant makes
            // valueOf throw IllegalArgumentException and aborts construction.
            imageArray.put(imageTypes.valueOf(size.imageType.toUpperCase(Locale.ROOT)),size.size);
        }
    }

    /**
     * Same pattern as each area getter below: only ORIENTATION_LANDSCAPE selects the plain key,
     * while portrait or any other orientation value selects the _PORT key.
     */
    @Override
    public String getPromotedMarquee() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.PROMOTED_MARQUEE) : imageArray.get(imageTypes.PROMOTED_MARQUEE_PORT));
    }

    @Override
    public String getPromotedCarousal() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.PROMOTED_CAROUSAL) : imageArray.get(imageTypes.PROMOTED_CAROUSAL_PORT));
    }

    @Override
    public String getMiniInfoOverlay() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.MINI_INFO_OVERLAY) : imageArray.get(imageTypes.MINI_INFO_OVERLAY_PORT));
    }

    @Override
    public String getMoviesLanding() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.MOVIES_LANDING) : imageArray.get(imageTypes.MOVIES_LANDING_PORT));
    }

    @Override
    public String getSeriesLanding() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.SERIES_LANDING) : imageArray.get(imageTypes.SERIES_LANDING_PORT));
    }

    @Override
    public String getSeriesDetailsMain() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.SERIES_DETAILS_MAIN) : imageArray.get(imageTypes.SERIES_DETAILS_MAIN_PORT));
    }

    @Override
    public String getSeriesDetailsEpisode() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.SERIES_DETAILS_EPISODE) : imageArray.get(imageTypes.SERIES_DETAILS_EPISODE_PORT));
    }

    @Override
    public String getMovieDetailsMain() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.MOVIE_DETAILS_MAIN) : imageArray.get(imageTypes.MOVIE_DETAILS_MAIN_PORT));
    }

    @Override
    public String getMovieDetailsKey() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.MOVIE_DETAILS_KEY) : imageArray.get(imageTypes.MOVIE_DETAILS_KEY_PORT));
    }

    @Override
    public String getMovieDetailsBonus() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.MOVIE_DETAILS_BONUS) : imageArray.get(imageTypes.MOVIE_DETAILS_BONUS_PORT));
    }

    @Override
    public String getCollectionsOverlay() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.COLLECTIONS_OVERLAY) : imageArray.get(imageTypes.COLLECTIONS_OVERLAY_PORT));
    }

    @Override
    public String getResumeList() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.RESUME_LIST) : imageArray.get(imageTypes.RESUME_LIST_PORT));
    }

    @Override
    public String getSearchResult() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.SEARCH_RESULT) : imageArray.get(imageTypes.SEARCH_RESULT_PORT));
    }

    /**
     * The keys carry an SS_ prefix that the method name lacks, so entries must be named
     * ss_expanded_controls and ss_expanded_controls_port, in any case.
     */
    @Override
    public String getExpandedControls() {
        return (D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? imageArray.get(imageTypes.SS_EXPANDED_CONTROLS) : imageArray.get(imageTypes.SS_EXPANDED_CONTROLS_PORT));
    }

    /**
     * Returns the label built in the constructor, which nothing else in the class changes.
     */
    @Override
    public String getConfigurationName() {
        return configName;
    }
}
