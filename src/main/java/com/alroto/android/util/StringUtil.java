package com.alroto.android.util;

/**
 * This class is for general String operations.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Checks whether the string object passed is null or empty string
     *
     * @param string String to be checked
     * @return true if string is empty or null
     */
    public static boolean isNullOrEmpty(String string) {
        // A whitespace-only string such as " " counts as non-empty.
        return (string == null || "".equals(string));
    }

	public static final String CLOSE_BRACKET = "}";
	public static final String OPEN_BRACKET = "{";
	public static final String OPEN_REG_BRACKET = "[";
	public static final String CLOSE_REG_BRACKET = "]";
	public static final String AVAILABLE = "available";
	public static final String FORWARD_SLASH = "/";
	public static final String SPACE = " ";
	public static final String PREVIEW = "preview";
	public static final String CONTENT_ID = "contentId";
	public static final String MOVIE_INFO_ACTIVITY = "MovieInfoActivity";
	public static final String COLON = ":";
	public static final String PLUS_SIGN = "+";
	public static final String VIEW = "VIEW";
	public static final String PLAY = "play";
	public static final String DETAIL = "detail";
    public static final String QUESTION_MARK = "?";
    public static final String CONTENT_TYPE = "contentType";
	public static final String HOME_ACTIVITY = "HomeActivity";
	public static final String DEEP_LINK_ACTIVITY = "DeepLinkActivity";
	public static final String CHROMECAST = "chromecast";
	public static final String FOREGROUND_STATE = "foregroundState";
    public static final String REFERRER = "referrer";
    public static final String AMPERSAND = "&";
    public static final String ALL_GENRES = "All Genres";
	public static final String COMMA = ",";
	public static final String EQUALS = "=";
	public static final String CAST = "CAST";
	public static final String OPEN_STRING = "";
	public static final String OPEN_PAREN = "(";
	public static final String CLOSE_PAREN = ")";
    public static final String UTF_8 = "UTF-8";

	/**
     * This gets an ellipsized title.
     *
     * @param title          the title
     * @param overflowLength the number of characters we exceed
     * @return the new title with "..." at end if needed
     */
    public static String getTitleWithEllipse(String title, int overflowLength) {
        // this is a helper method that adds ellipsis to the character length that is passed in
        String newTitle = title;

        // The result keeps the length minus overflowLength, and "..." takes three of those
        // characters. A 20-character title with overflow 5 keeps 12 characters plus "...", 15 in
        // all.
        if (newTitle != null && overflowLength > 0) {
            // figure out our target length
            int targetLength = newTitle.length() - overflowLength;
            // Requires overflowLength <= length - 3, otherwise substring gets a negative end and
            // throws StringIndexOutOfBoundsException.
            newTitle = newTitle.substring(0, (targetLength - 3)) + "...";
        }
        return newTitle;
    }

    /**
     * This is used to switch a url that has "https" to "http"
     *
     * @param url the url for a title
     * @return the http prefixed url
     */
    public static String removeHttpsFromURL(String url) {
        // this will remove the secure header from the url
        String newUrl = url;
        if (newUrl.contains("https")) {
            newUrl = newUrl.replace("https", "http");
        }

        return newUrl;

    }

}
