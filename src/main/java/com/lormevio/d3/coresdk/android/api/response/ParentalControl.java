/*
 * Models one parental control setting: a rating of a given type and an enabled flag. compareTo
 * orders settings by the rating's position in a private TV or MPAA order, which it picks from this
 * object's type. The nested enum maps key strings to MPAA, TV or UNKNOWN.
 */
package com.lormevio.d3.coresdk.android.api.response;

import com.lormevio.d3.coresdk.android.util.D3Log;

public class ParentalControl implements Comparable<ParentalControl> {

    private static final String TAG = ParentalControl.class.getSimpleName();

    private boolean contentEnabled;
    private String rating;
    private ParentalControlsRequestType type;

    public void setRating(String rating) {
        this.rating = rating;
    }


    public void setType(String type) {
        // A null or unrecognised string maps to UNKNOWN instead of failing; matching ignores case,
        // so "TV" gives TV.
        this.type = ParentalControlsRequestType.getType(type);
    }
    public void setType(ParentalControlsRequestType type) {
        this.type = type;
    }

    public void setContentEnabled(boolean contentEnabled) {
        this.contentEnabled = contentEnabled;
    }


    public boolean isContentEnabled() {
        return contentEnabled;
    }


    public String getRating() {
        return rating;
    }


    public ParentalControlsRequestType getType() {
        return type;
    }


    /**
     * Throws NullPointerException while type is still null.
     */
    public String getTypeKey() {
        return type.getKey();
    }


    public String getTypeValue() {
        return type.getValue();
    }

    /**
     * Overloads rather than overrides Object.equals, so collections still use identity; gives true
     * only when both type and rating are non-null and match.
     */
    public boolean equals(ParentalControl parentalControl) {
        return ((parentalControl != null) && (type != null)) && type.equals(parentalControl.getType()) && ((rating != null) && rating.equals(parentalControl.getRating()));
    }


    @Override
    public int compareTo(ParentalControl parentalControl) {
        // Stays zero when either rating is null or not found in the order, so such items compare
        // as equal.
        int retVal = 0;
        try {
            if ((rating != null) && (parentalControl.rating != null)) {
                // Only this object's type picks the order, and UNKNOWN or null types fall to the
                // MPAA order.
                if (type == ParentalControlsRequestType.TV) {
                    // Hyphens are removed and letters upper-cased before lookup, so "TV-14"
                    // becomes TV14 and "pg-13" becomes PG13.
                    tvRatingSortOrder thisRating = tvRatingSortOrder
                            .valueOf(rating.replaceAll("-", "").toUpperCase());
                    tvRatingSortOrder thatRating = tvRatingSortOrder
                            .valueOf(parentalControl.rating.replaceAll("-", "").toUpperCase());

                    // Difference of positions: "TV-Y" against "TV-MA" gives 0 - 5 = -5, so milder
                    // ratings sort first.
                    retVal =  thisRating.ordinal() - thatRating.ordinal();
                }
                else {
                    mpaaRatingSortOrder thisRating = mpaaRatingSortOrder
                            .valueOf(rating.replaceAll("-", "").toUpperCase());
                    mpaaRatingSortOrder thatRating = mpaaRatingSortOrder
                            .valueOf(parentalControl.rating.replaceAll("-", "").toUpperCase());

                    retVal = thisRating.ordinal() - thatRating.ordinal();
                }
            }
        }
        catch (IllegalArgumentException ignoreUndefinedRatingException) {
            D3Log.e(TAG, "Undefined rating " + ignoreUndefinedRatingException);
        }
        return retVal;
    }
    /**
     * Declaration order is the rank that compareTo uses, so reordering the constants changes the
     * sort.
     */
    private enum mpaaRatingSortOrder {
        G,
        PG,
        PG13,
        R,
        NC17;
    }

    private enum tvRatingSortOrder {
        TVY,
        TVY7,
        TVG,
        TVPG,
        TV14,
        TVMA;
    }


    public enum ParentalControlsRequestType {
        MPAA("mpaa", "Movies"),
        TV("tv", "Television"),
        UNKNOWN("UNKNOWN","UNKNOWN");
        private String key;
        private String value;
        ParentalControlsRequestType(final String key_, final String value_) {
            key = key_;
            value = value_;
        }

        public String getKey() { return key; }
        public String getValue() { return value; }

        public static final ParentalControlsRequestType getType(final String parCtlType_) {
            return MPAA.getKey().equalsIgnoreCase(parCtlType_) ? MPAA : TV.getKey().equalsIgnoreCase(parCtlType_) ? TV : UNKNOWN;
        }

        /**
         * Compares keys; because all three keys differ, this gives the same result as identity for
         * these constants.
         */
        public boolean equals(ParentalControlsRequestType another) {
            return (key != null) && (another != null) && key.equals(another.key);
        }
    }


}
