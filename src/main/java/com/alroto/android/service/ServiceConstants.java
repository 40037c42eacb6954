/*
 * Holds the string fragments that other code joins into request URLs, configuration keys,
 * per-flavor resource config URLs, and the integer codes that listeners post as Message.what
 * values for handlers to switch on. Nothing here is computed except plain concatenation, so SERIES
 * becomes "seriesCategories/partner/" from PARTNER. Fragments starting with "?" open a query
 * string, and those starting with "&" can only follow one, so callers must join them in that
 * order.
 */
package com.alroto.android.service;

public class ServiceConstants {

    /**
     * The private constructor keeps the class from being instantiated, since it only carries
     * static constants.
     */
    private ServiceConstants() {
        // do nothing - private con
    }

    /**
     * Opens a query with "?", so it has to come first; TOP_20 begins with "&" and can only follow
     * it, as in "?name=All&top=20".
     */
    public static final String SERIES_EXT = "?name=All";
    public static final String TOP_20 = "&top=20";
    /**
     * The search text goes straight after the "=", as in "?searchString=" + "heat" giving
     * "?searchString=heat".
     */
    public static final String SEARCH = "?searchString=";

    // Partner
    public static final String PARTNER = "partner/";

    // PlayContent path
    public static final String PLAYCONTENT = "content";

    // SeriesCategories
    public static final String SERIES = "seriesCategories/" + PARTNER;

    public static final String TITLE = "TITLE";

    // promotedItems path
    public static final String PROMOTED_ITEMS = "promotedItems/" + PARTNER;
    public static final String ORIGINALS = "ORIGINALS";
    public static final String FEATURES = "FEATURES";

    // User Content Queue path
    public static final String USER_CONTENT_QUEUE = "UserContentQueue/";

    // Contributor Extend
    public static final String CONTRIBUTOR_CONTENT_EXT = "contentType=Movie&contentType=Episode&contentType=Bonus";

    // Content Details Url
    public static final String CONTENT_DETAILS = "?contentId=";

    // PlayContent Path
    public static final String CONTENT = "content/" + PARTNER;

    public static final String DISABLE_FREE_BANNERS = "DisableFreeBanners";

    // PopUp or Message
    public static final String MESSAGE = "Message";
    public static final String POP_UP = "Popup";
    public static final String RESET = "reset";

    // Image
    public static final String IMAGE = "Image";

    // User
    public static final String USER = "User";

    // System
    public static final String SYSTEM = "System";

    // Landscape
    public static final String LANDSCAPE_MESSAGE = "landscape";

    // Portrait
    public static final String PORTRAIT_MESSAGE = "portrait";

    // JSON
    public static final String JSON = ".json";

    // Device prefixes
    public static final String MOBILE = "AM_";
    /**
     * Both device prefixes are three characters ending in an underscore, so a prefix joined to a
     * name keeps a separator, and they must stay distinct for the two device kinds to produce
     * different names.
     */
    public static final String TABLET = "AT_";

    // Movies by Genre Extend
    public static final String MOVIES_BY_GENRE_EXT = "contentType=Movie&include=mediaId&include=contenttype&include=mpaaRating&include=runtime&include=free&include=logLine&include=title&include=titleSort&include=properCaseTitle&include=contentId&include=releaseYear&include=startDate";
    /**
     * These are bare parameter names with no "=" or separator, so whoever builds the query adds
     * both along with the value.
     */
    public static final String ORDER_BY = "orderBy";
    public static final String TYPE = "type";

    public static final String MPAA_RATING = "mpaaRating";

    // Config Keys
    public static final String MAX_MESSAGES = "maxMessages";
    public static final String MAX_QUEUE_ITEMS_EXPANDED = "maxQueueItemsExpanded";
    public static final String MAX_HISTORY_ITEMS_EXPANDED = "maxHistoryItemsExpanded";

    // Extend for all movies
    public static final String MOVIES_EXT = "?contentType=Movie";

    // POST Code
    public static final int POST_CODE = 13;

    // Flavor
    public static final String STARZ_FLAVOR = "Starz";
    public static final String MOVIEPLEX_FLAVOR = "Movieplex";
    public static final String ENCORE_FLAVOR = "Encore";

    // Resource Config URL
    public static final String STARZ_TEST_ICS_RESOURCE_URL = "http://assets.vendor.example/mobile/Android/2.5-ICS/Test/FlavorA/resource_config.xml";
    /**
     * Each flavor has a Test and a Production resource config URL that differ only in one path
     * segment, so adding a flavor means adding both.
     */
    public static final String STARZ_PROD_ICS_RESOURCE_URL = "http://assets.vendor.example/mobile/Android/2.5-ICS/Production/FlavorA/resource_config.xml";
    public static final String MOVIEPLEX_TEST_ICS_RESOURCE_URL = "http://assets.vendor.example/mobile/Android/2.5-ICS/Test/FlavorB/resource_config.xml";
    public static final String MOVIEPLEX_PROD_ICS_RESOURCE_URL = "http://assets.vendor.example/mobile/Android/2.5-ICS/Production/FlavorB/resource_config.xml";
    public static final String ENCORE_TEST_ICS_RESOURCE_URL = "http://assets.vendor.example/mobile/Android/2.5-ICS/Test/FlavorC/resource_config.xml";
    public static final String ENCORE_PROD_ICS_RESOURCE_URL = "http://assets.vendor.example/mobile/Android/2.5-ICS/Production/FlavorC/resource_config.xml";

    // STARZ Extend
    public static final String STARZ_EXT = "Starz";

    // MOVIEPLEX Extend
    public static final String MOVIEPLEX_EXT = "MP";

    // ENCORE Extend
    public static final String ENCORE_EXT = "Enc";

    // QA
    public static final String QA_HOST = "https://auth-qa.vendor.example/api/app/v3/";


    ///-------------------------- Message IDs ---------------------------
    public static final int FEATURES_COMPLETED            = 102;
    /**
     * Completion and error codes come in pairs, with the error code one above its completion code
     * (102 and 103 for features), and a listener picks one of the pair by outcome.
     */
    public static final int FEATURES_ERROR                = 103;
    public static final int ORIGINALS_COMPLETED           = 104;
    public static final int ORIGINALS_ERROR               = 105;
    public static final int MOVIES_COMPLETED              = 106;
    public static final int MOVIES_ERROR                  = 107;
    public static final int USER_COMPLETED                = 108;
    public static final int USER_ERROR                    = 109;
    public static final int CONTENT_DETAILS_COMPLETED     = 110;
    public static final int CONTENT_DETAILS_ERROR         = 111;
    public static final int ADD_TO_PLAYLIST_COMPLETE      = 122;
    public static final int ADD_TO_PLAYLIST_ERROR         = 123;
    public static final int DELETE_FROM_PLAYLIST_COMPLETE = 124;
    public static final int DELETE_FROM_PLAYLIST_ERROR    = 125;
    public static final int CONTRIBUTOR_COLLECTION_COMPLETE = 126;
    public static final int CONTRIBUTOR_COLLECTION_ERROR    = 127;
    public static final int SERIES_COMPLETED                = 128;
    public static final int SERIES_ERROR                    = 129;
    public static final int SEARCH_COMPLETED                = 130;
    public static final int SEARCH_ERROR                    = 131;
    public static final int ADD_ITEM                        = 126;
    public static final int DELETE_ITEM                     = 127;

    //-------------------------- Request Url Extenders ---------------------------

    public static final String GENRE_DESCRIPTION = "genreDescription";
    /**
     * Like ORDER_BY, these names carry no "=", so the value and separator are added where the URL
     * is built.
     */
    public static final String ARTIST_ID = "artistId";
    public static final String UN_DELETE = "unDelete";

    //-------------------------- Receiver Messages and Flags ---------------------------

    public static final int MESSAGE_COMPLETED = 100;
    /**
     * Same pairing as the other codes: 100 for a completed message fetch and 101 for its error,
     * both sent by MessageListener.
     */
    public static final int MESSAGE_ERROR = 101;

    /**
     * The delete pair sits 1000 above the fetch pair, and MessageListener sends it instead of
     * 100/101 when AppConfig reports that a delete is in progress.
     */
    public static final int MESSAGE_DELETE_COMPLETED = 1100;
    public static final int MESSAGE_DELETE_ERROR = 1101;

    public static final String CATEGORY_NAME = "categoryName";

    /**
     * Each HTTP method name has a numeric code running GET 10, DELETE 11, PUT 12, and POST 13
     * through POST_CODE declared earlier.
     */
    public static final String GET = "GET";
    public static final int GET_CODE = 10;
    public static final String DELETE = "DELETE";
    public static final int DELETE_CODE = 11;
    public static final String PUT = "PUT";
    public static final int PUT_CODE = 12;
    public static final String POST = "POST";


}
