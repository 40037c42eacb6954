package com.lormevio.d3.android.common.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ratings as the catalog sends them ("PG-13", "TV-MA", sometimes without the hyphen), put into
 * the form the screens show and the filters and the media authorization send.
 */
public class RatingsUtil {

	/**
	 * Display form of every known rating, keyed by the rating upper-cased without hyphens or
	 * spaces.
	 */
	private static final Map<String, String> DISPLAY_RATINGS = new HashMap<String, String>();

	/**
	 * TV ratings that the movie filter takes along with a movie rating, keyed by the movie rating
	 * without its hyphen, as the filter dialog sends it. Values are in the same hyphen-free form.
	 */
	private static final Map<String, List<String>> COMPARABLE_RATINGS = new HashMap<String, List<String>>();

	/**
	 * Catalog rating to the rating sent with a media authorization request. TV ratings keep their
	 * "TV-" prefix, which marks the title as an episode. A rating missing from the map is logged
	 * by the caller and sent empty.
	 */
	public static Map<String, String> xfinityRatingsMap = new HashMap<String, String>();

	static {
		String[] ratings = {"G", "PG", "PG-13", "R", "NC-17", "NR", "X",
				"TV-Y", "TV-Y7", "TV-G", "TV-PG", "TV-14", "TV-MA", "TV-NR"};
		for (String rating : ratings) {
			DISPLAY_RATINGS.put(getKey(rating), rating);
			// Both the catalog form and the hyphen-free form are accepted.
			xfinityRatingsMap.put(rating, rating);
			xfinityRatingsMap.put(rating.replace("-", ""), rating);
		}

		COMPARABLE_RATINGS.put("G", Arrays.asList("TVY", "TVY7", "TVG"));
		COMPARABLE_RATINGS.put("PG", Arrays.asList("TVPG"));
		COMPARABLE_RATINGS.put("PG13", Arrays.asList("TV14"));
		COMPARABLE_RATINGS.put("R", Arrays.asList("TVMA"));
		COMPARABLE_RATINGS.put("NR", Arrays.asList("TVNR"));
	}

	private RatingsUtil() {
	}

	private static String getKey(String rating) {
		return rating.replace("-", "").replace(" ", "").toUpperCase(Locale.US);
	}

	/**
	 * @return the rating in display form, e.g. "PG13" gives "PG-13". An unknown rating is
	 *         returned trimmed as it came, and null gives an empty string.
	 */
	public static String getFormattedRating(String rating) {
		if (rating == null)
			return "";
		String formatted = DISPLAY_RATINGS.get(getKey(rating));
		return (formatted != null) ? formatted : rating.trim();
	}

	/**
	 * @param isTvRating true when the rating belongs to an episode. A bare TV rating such as "MA"
	 *                   or "14" then gets its "TV-" prefix.
	 */
	public static String getFormattedRating(String rating, boolean isTvRating) {
		if (isTvRating && rating != null && DISPLAY_RATINGS.containsKey("TV" + getKey(rating))) {
			return DISPLAY_RATINGS.get("TV" + getKey(rating));
		}
		return getFormattedRating(rating);
	}

	/**
	 * @param rating a movie rating without its hyphen, e.g. "PG13"
	 * @return the TV ratings that the filter sends along with it, or null when there are none
	 */
	public static List<String> getComparableRatings(String rating) {
		return COMPARABLE_RATINGS.get(rating);
	}
}
