/*
 * Turns playable content into the title and type strings used as reporting property values, and
 * forwards breadcrumbs and handled exceptions to Crashlytics. The title builders pick a format by
 * content type, mixing the content's own title with a caller-supplied parent title, and return
 * "UNKNOWN" for null content. The type builders return lowercase type names, or an empty string
 * when given null.
 */
package com.lormevio.d3.android.common.reporting;

import com.crashlytics.android.Crashlytics;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;

public class ReportingUtil {

    private static final String TAG = ReportingUtil.class.getSimpleName();

    /**
     * Builds the asset_title value with a parenthesised suffix. A preview uses only the parent, so
     * parent "Night Shift" gives "Night Shift (Preview)", and a bonus with brief title "Clip"
     * gives "Night Shift: Clip (Bonus)". Movies and episodes ignore the parent, and a null parent
     * is treated as empty, so a preview then becomes " (Preview)".
     */
    public static String getAssetTitle(PlayContent aPlayableContent, String parentTitle) {

        String assetTitle = "";
        if(aPlayableContent != null) {
            if (parentTitle == null)
                parentTitle = "";

            switch (aPlayableContent.getContentTypeEnum()) {
                case PREVIEW :
                    assetTitle = parentTitle + " (Preview)";
                    break;
                case MOVIE:
                    assetTitle = aPlayableContent.getProperCaseTitle() + " (Movie)";
                    break;
                case EPISODE:
                    assetTitle = aPlayableContent.getTitle() + " (Episode)";
                    break;

                case BONUS:
                    assetTitle = parentTitle + ": " + aPlayableContent.getTitleBrief() + " (Bonus)";
                    break;

                // Any other type uses the parent, the brief title and the content's own type
                // string as the suffix.
                default:
                    String aAssetType = aPlayableContent.getContentType();
                    assetTitle = parentTitle + ": " + aPlayableContent.getTitleBrief() + " (" + aAssetType + ")";
                    break;
            }

        }else{
            AppLogger.e(TAG,"Reporting Error : Null PlayContent for reporting. returning empty asset_title ");
            assetTitle = "UNKNOWN";
        }

        return assetTitle;

    }

    /**
     * Same rules as getAssetTitle, but with square brackets. Series types also report their own
     * title, so a series titled "Harbor" gives "Harbor [Series]" instead of the parent-based
     * default.
     */
    public static String getContentTitle(PlayContent aPlayableContent, String parentTitle) {
        String contentTitle = "";
        if (aPlayableContent != null) {

            if (parentTitle == null)
                parentTitle = "";

            switch (aPlayableContent.getContentTypeEnum()) {
                case PREVIEW:
                    contentTitle = parentTitle + " [Preview]";
                    break;
                case MOVIE:
                    contentTitle = aPlayableContent.getProperCaseTitle() + " [Movie]";
                    break;
                case BONUS:
                    contentTitle = parentTitle + ": " + aPlayableContent.getTitleBrief() + " [Bonus]";
                    break;
                case EPISODE:
                    contentTitle = aPlayableContent.getTitle() + " [Episode]";
                    break;
                case SERIES:
                case SERIES_WITH_SEASON:
                    contentTitle = aPlayableContent.getTitle() + " [Series]";
                    break;
                default:
                    String aAssetType = aPlayableContent.getContentType();
                    contentTitle = parentTitle + ": " + aPlayableContent.getTitleBrief() + " [" + aAssetType + "]";

            }
        }else{
            AppLogger.e(TAG,"Reporting Error : Null PlayContent for reporting. returning empty content_title ");
            contentTitle = "UNKNOWN";
        }
        return contentTitle;

    }

    /**
     * True for every type except MOVIE and EPISODE. The argument must be non-null, because
     * switching on a null enum throws NullPointerException.
     */
    public static boolean reportsTopLevelTitle(PlayContent.ContentType contentType) {
        switch (contentType) {
            case MOVIE:
            case EPISODE:
                return false;

            case SERIES:
            case SERIES_WITH_SEASON:
            case BONUS:
            case PREVIEW:
            default:
                return true;
        }
    }

    public static String getAssetType(PlayContent aPlayableContent) {
        String assetType = "";
        if(aPlayableContent != null) {
            // Null content logs an error and yields ""; otherwise the call delegates to the
            // ContentType overload.
            assetType = getAssetType(aPlayableContent.getContentTypeEnum());

        }else{
            AppLogger.e(TAG,"Reporting Error : Null PlayContent for reporting. returning empty asset_type ");
        }
        return assetType;
    }

    public static String getAssetType(PlayContent.ContentType aContentType) {
        String assetType = "";

        if(aContentType != null) {

            switch (aContentType) {
                case PREVIEW:
                    assetType = "preview";
                    break;

                case MOVIE:
                    assetType = "movie";
                    break;

                case BONUS:
                    assetType = "bonus";
                    break;

                // Other types use the lowercased enum name, for example SERIES_WITH_SEASON becomes
                // "series_with_season".
                default:
                    assetType = aContentType.name().toLowerCase();
                    break;
            }
        }else{
            AppLogger.e(TAG,"Reporting Error : Null ContentType for reporting. returning empty asset_type ");
        }

        return assetType;

    }

    /**
     * Crash logging.
     */
    public static void leaveBreadcrumb(String tag, String message) {
        // Tag and message are joined with an underscore, so tag "Player" and message "start" log
        // "Player_start".
        message = tag + "_" + message;
        Crashlytics.log(message);
    }


    /**
     * Log non-fatal crashes
     */
    public static void logHandledException(Throwable e) {
        // Records the throwable as a non-fatal report without rethrowing it.
        Crashlytics.logException(e);
    }
}
