package com.lormevio.d3.android.common.util;

/**
 * This utility class is used to format content data for display.
 */
public class FormatUtil {

    /** Log tag for this class */
    private static final String TAG = FormatUtil.class.getName();

    /**
     * This method is used to get the formatted run time of the content.
     *
     * @param duration of the content in seconds.
     */
    public static String getFormattedRunTime(final int duration) {
        // Integer division drops leftover seconds, so 125 becomes " 2 Min ". The non-breaking
        // space keeps the number and "Min" on one line.
        return " " + duration / 60 + "\u00A0Min ";
    }

    /**
     * This method is used to get the formatted rating of the content.
     *
     * @param rating of the content.
     */
    public static String getFormattedRating(final String rating, final boolean isNormalOrSmallScreen) {
        // On normal or small screens, hyphens become non-breaking hyphens so a rating does not
        // wrap at the dash. A null rating is returned as null.
        return rating != null && isNormalOrSmallScreen ? rating.replace("-", "\u2011") : rating;
    }

    /**
     * This method replaces the spaces in the given name.
     *
     * @param name to be modified for formatting.
     */
    public static String getFormattedName(final String name) {
        return name != null ? name.replace(" ", "\u00A0") : name;
    }
}
