package com.alroto.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.requests.DLPlaybackHttpRequest;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.drm.widevine.WidevineDRMException;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.JsonObject;
import com.alroto.android.model.Person;
import com.alroto.android.model.PlayContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MovieUtil {
    /**
     * Character budget of a whole message; getTwitterMessageWithProperLength subtracts the link
     * allowance from it to get the room left for the text.
     */
    private static final int MAX_TWEET_LENGTH = 140;
    /**
     * Characters reserved for the appended link whatever its real length, so 140 - 22 leaves 118
     * for the message.
     */
    private static final int MAX_LINK_LENGTH = 22;
    // 3 is for '...'
    private static final int MAGIC_NUM = 3;

    /**
     * Window in milliseconds inside which two cast play requests count as a repeat in
     * isFrequentPlayDetected.
     */
    private static final long FREQUENT_PLAY_INTERVAL = 1500;

    /**
       The Constructor.

       Making the Constructor private prevents the class from being instantiated.

       */
    private MovieUtil() {
    }

    /**
     * Returns the smallest release year among the episodes below aPlayContent as a string, or null
     * when none has a year. When the first child is a season, the child list is sorted in place
     * with ReverseOrderComparator and only the episodes of the season that then comes first are
     * scanned. Otherwise the children themselves are treated as episodes. A year string that is
     * not an integer makes Integer.parseInt throw.
     */
    private static String getReleaseYearFromChildren(PlayContent aPlayContent) {
        int lReleaseYear = 0;
        String lReleaseYearStr = null;
        List<PlayContent> lChildren = aPlayContent.getChildContentList();
        List<PlayContent> lEpisodes = lChildren;
        if ((lChildren != null) && !lChildren.isEmpty()) {
            if (lChildren.get(0).getContentTypeEnum() == PlayContent.ContentType.SEASON) {
                Collections.sort(lChildren, new PlayContent.ReverseOrderComparator());
                lEpisodes = lChildren.get(0).getChildContentList();
            }
        }
        if (lEpisodes != null) {
            for (PlayContent lEp : lEpisodes) {
                if (lEp.getReleaseYear() != null) {
                    int tempYear = Integer.parseInt(lEp.getReleaseYear());
                    // Zero means no year found yet, so the first parsed year is taken as is and
                    // later ones replace it only when smaller.
                    if (lReleaseYear == 0) {
                        lReleaseYear = tempYear;
                    } else if (tempYear < lReleaseYear) {
                        lReleaseYear = tempYear;
                    }
                    
                }
            }
        }
        if (lReleaseYear != 0) {
            lReleaseYearStr = String.valueOf(lReleaseYear);
        }
        return lReleaseYearStr;
    }
    
    /**
     * Builds "© <year> <studio>" when both are known and "© <studio>" when only the studio is
     * known. A missing studio gives an empty string even if a year exists. An empty own year falls
     * back to the earliest episode year, which may reorder the child list as a side effect.
     */
    public static String getCopyright(PlayContent aPlayContent) {
        String lCopyRight = "";
        String lStudio = aPlayContent.getStudio();
        String lYear = aPlayContent.getReleaseYear();
        if (TextUtils.isEmpty(lYear)) {
            lYear = getReleaseYearFromChildren(aPlayContent);
        }
        if (!TextUtils.isEmpty(lStudio)) {
            if (!TextUtils.isEmpty(lYear)) {
                lCopyRight = "\u00A9 " + lYear + " " + lStudio;
            } else {
                lCopyRight = "\u00A9 " + lStudio;
            }
        }
        return lCopyRight;
    }

    /**
     * Puts separator only between names, so three people with ", " yield "A, B, C"; a null or
     * empty collection yields "".
     */
    public static String contributorsToString(Collection<Person> contributors, final String separator) {
        StringBuilder contributorStr = new StringBuilder();
        String delimiter = "";
        if (contributors != null) {
            for (final Person contributor : contributors) {
                contributorStr.append(delimiter).append(contributor.getFullName());
                delimiter = separator;
            }
        }
        return contributorStr.toString();
    }

    /**
     * Reads the view's y position in its window; a null view returns 0, which looks the same as a
     * view at the very top.
     */
    public static int getTopOffset(View aView) {
        int[] lViewLocation = new int[2];
        if (aView != null) {
            aView.getLocationInWindow(lViewLocation);
            return lViewLocation[1];
        }
        return 0;
    }

    /**
     * Overwrites width and height in pixels on the existing layout params and reassigns them so
     * the view lays out again; the view must already have layout params. A null view is ignored.
     */
    public static void setImageViewSize(ImageView sash, int pixelMeasure, int downMeasure) {
        if (sash != null) {
            ViewGroup.LayoutParams p = sash.getLayoutParams();
            p.width = pixelMeasure;
            p.height = downMeasure;
            sash.setLayoutParams(p);
        }
    }

    /**
     * Null-tolerant id comparison, used as the match test of the content-tree search.
     */
    public static boolean isPlayContentMatch(PlayContent aPlayContent, int contentId) {
        return (aPlayContent != null) && (aPlayContent.getContentId() == contentId);
    }

    /**
     * True only for a WidevineDRMException carrying error code 2028; any other exception type or
     * code gives false.
     */
    public static boolean isABRUnsupportedException(Exception plException) {
        return (plException instanceof WidevineDRMException)
            && (((WidevineDRMException) plException).getErrorCode() == 2028);
    }

    /**
       Determine if a is in between the bounds of the view
       @param x coordinate of point A
       @param y coordinate of point A
       @param view The view
       @return true if a is within the bounds of the view, false otherwise
       */
    public static boolean isWithinBounds(int x, int y, View view) {
        // Bounds are in window coordinates, so x and y must be too. Rect.contains includes the
        // left and top edges but not the right and bottom ones: a view at (0,0) sized 100x50
        // contains (99,49) but not (100,50).
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        Rect toggleRect = new Rect(xy[0],xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
        return toggleRect.contains(x, y);
    }

    /**
       Checks to see if the specified playContent is a series.
       @param playContent A playContent item
       @return True if playContent is series, false otherwise.
       */
    public static boolean isSeries(PlayContent playContent) {
        // SERIES, SERIES_WITH_SEASON, SEASON and EPISODE count as series content; every other type
        // and a null item give false.
        boolean result = false;
        if (playContent != null) {
            PlayContent.ContentType contentType = playContent.getContentTypeEnum();
            if (contentType == PlayContent.ContentType.SERIES
                || contentType == PlayContent.ContentType.SERIES_WITH_SEASON
                || contentType == PlayContent.ContentType.SEASON 
                || contentType == PlayContent.ContentType.EPISODE) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Strips a leading series name from the title. With series "Show", "Show: Pilot" becomes
     * "Pilot" (text after the first colon past the name) and "Show Pilot" becomes "Pilot". Titles
     * not starting with the series name, or items without one, come back unchanged; a null title
     * becomes "".
     */
    public static String getFilteredEpisodeTitle(PlayContent aPlayContent) {
        String lEpisodeTitle = aPlayContent.getTitle() == null ? "" : aPlayContent.getTitle();
        String lSeriesName = aPlayContent.getSeriesName();
        if (lSeriesName != null) {
            if (lEpisodeTitle.startsWith(lSeriesName)) {
                int len = lSeriesName.length();
                int indexOfDel = lEpisodeTitle.indexOf(":", len);
                if (indexOfDel != -1) {
                    lEpisodeTitle = lEpisodeTitle.substring(indexOfDel + 1).trim();
                } else {
                    lEpisodeTitle = lEpisodeTitle.substring(len).trim();
                }
            }
        }
        return lEpisodeTitle;
    }

    /**
     * Scales by display density and truncates toward zero, so 5 dip at density 1.5 gives 7 pixels.
     */
    public static int getDipInPixels(final Context context, final int dips) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics()));
    }
    
    /**
     * Builds a share URL as base + category path + id, e.g. base + "/Movies/Details/" + 42 for a
     * movie. Non-movies go to "/Originals/" only when the provider check passes and the item is an
     * original, else to "/Series/Details/". A nonzero top content id is preferred, so episodes
     * link to their top item. A null item yields the bare base; a null base yields null.
     */
    public static String getFacebookLinkUrl(final String brandBaseshareUrl, final PlayContent contentItem) {
        String url = null;
        if (brandBaseshareUrl != null) {
            if (contentItem != null) {
                StringBuilder builder = new StringBuilder(brandBaseshareUrl);
                String titleCategory;

                if (contentItem.getContentTypeEnum() == PlayContent.ContentType.MOVIE) {
                    titleCategory = "/Movies/Details/";
                } else if (Providers.isStarz() && contentItem.isOriginal()) {
                    titleCategory = "/Originals/";
                } else {
                    titleCategory = "/Series/Details/";
                }
                builder.append(titleCategory);

                if (contentItem.getTopContentId() != 0) {
                    builder.append(contentItem.getTopContentId());
                } else {
                    builder.append(contentItem.getContentId());
                }
                url = builder.toString();
            } else {
                url = brandBaseshareUrl;
            }
        }
        return url;
    }
    
    /**
     * Case-insensitive match against a fixed set of ratings, each written with and without its
     * hyphen; null or any other rating gives false.
     */
    public static boolean isAgeRestrictedContent(final String rating) {
        if ("R".equalsIgnoreCase(rating) || "NC-17".equalsIgnoreCase(rating) || "NC17".equalsIgnoreCase(rating)
                || "X".equalsIgnoreCase(rating) || "TV-MA".equalsIgnoreCase(rating) || "TVMA".equalsIgnoreCase(rating)) {
            return true;
        }
        return false;
    }

    /**
     * Whole seconds by integer division of the position, so 95400 gives 95; any exception leaves
     * 0.
     */
    public static int calculateTimePlayed(VideoPlayerView bitmovinPlayer) {
        int plTimePlayed = 0;
        try {
            plTimePlayed = getCurrentPosition(bitmovinPlayer) / 1000;
        } catch (Exception ignore) {
            // Unable to determine VOD resume point. Default to 0 if no value provided
        }
        return plTimePlayed;
    }

    public static String calculatePercentPlayed(VideoPlayerView bitmovinPlayer) {
        // The played fraction is scaled by 1.05 before becoming a percent and is capped at 100. So
        // 60000 of 120000 gives "52", and 96000 of 100000 gives 100.8, capped to "100".
        int plPercentPlayed = (int) (((double) getCurrentPosition(bitmovinPlayer) / bitmovinPlayer.getDuration())*1.05*100);
        if (plPercentPlayed > 100) {
            plPercentPlayed = 100;
        }
        return String.valueOf(plPercentPlayed);
    }

    /**
     * Returns the player's position, which the helpers above treat as milliseconds, logging and
     * returning 0 when the player throws.
     */
    public static int getCurrentPosition(VideoPlayerView bitmovinPlayer) {
        int resumePoint = 0;
        try {
            resumePoint = bitmovinPlayer.getCurrentPosition();
        } catch (Exception ex) {
            AppLogger.println(ex.getMessage());
        }
        return resumePoint;
    }

    /**
     * Returns the URL of the first caption whose type equals type ignoring case, or "" when
     * nothing matches or the inputs are null or empty.
     */
    public static String getCaptionsURL(DLPlaybackHttpRequest.DLPlayback.Captions[] captions, final String type) {
        String captionsUrl = "";
        if (captions != null && captions.length > 0 && type != null) {
            for (DLPlaybackHttpRequest.DLPlayback.Captions c : captions) {
                if (type.equalsIgnoreCase(c.type)) {
                    captionsUrl = c.captionUrl;
                    break;
                }
            }
        }
        return captionsUrl;
    }

    /**
     * Bonus and preview items under a series get the series title in front. Series "Show", season
     * 2 and item "Trailer" give "Show S2: Trailer", or "Show Trailer" when the season is 0.
     * Everything else keeps its own title.
     */
    public static String getTitleForSecondScreen(PlayContent mPlayContent,PlayContent aTopPlayContent) {
        String title;
        if (((aTopPlayContent.getContentTypeEnum() == PlayContent.ContentType.SERIES) || (aTopPlayContent.getContentTypeEnum() == PlayContent.ContentType.SERIES_WITH_SEASON))
                && ((mPlayContent.getContentTypeEnum() == PlayContent.ContentType.BONUS) || (mPlayContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW))) {
            if (mPlayContent.getSeasonNumber() != 0) {
                title = aTopPlayContent.getTitle() + " S" + mPlayContent.getSeasonNumber() + ": " + mPlayContent.getTitle();
            } else {
                title = aTopPlayContent.getTitle() + " " + mPlayContent.getTitle();
            }
        } else {
            title = mPlayContent.getTitle();
        }
        return title;
    }

    /**
     * Builds the keep-alive JSON for the cast receiver: type "keepalive", a required flag, and a
     * value object holding MediaId, Credentials and Url. The URL comes from the playback request
     * with each "/v1" replaced by "/v2". Credentials are HTTP Basic over
     * "userId:shortLivedPassword", Base64 without line breaks, or "" when no user security is
     * cached.
     */
    public static String getKeepAliveMessage(Activity activity, final PlayContent playContent, final String sessionId) {
        D3ApiHttpRequest.D3ApiHttpRequestProvider provider = D3ApiHttpRequest.getProvider(Providers.getProvider());
        // The activity's Application must be an ApplicationHelper, or this cast throws.
        UserSecurity userSecurity = ((ApplicationHelper) activity.getApplication()).getCachedUserSecurity();
        DLPlaybackHttpRequest dlPlaybackHttpRequest = new DLPlaybackHttpRequest(userSecurity, provider, null, null);
        String Url = dlPlaybackHttpRequest.getKeepAliveUrl(sessionId);
        // change to version 2
        Url = Url.replace("/v1", "/v2");
        String credentials = "";
        if (userSecurity != null) {
            credentials = "Basic " + Base64.encodeToString(
                    (userSecurity.getUserID() + ":" + userSecurity.getShortLivedPassword()).getBytes(),
                Base64.NO_WRAP);
        }
        JsonObject valueObj = new JsonObject();
        valueObj.addProperty("MediaId", playContent.getMediaId());
        valueObj.addProperty("Credentials", credentials);
        valueObj.addProperty("Url", Url);

        // Keep-alive message to keep remote media session on casting device
        JsonObject keepAlive = new JsonObject();
        keepAlive.addProperty("type", "keepalive");
        // True for a signed-in user or for free content, so paid content without cached security
        // sends false.
        keepAlive.addProperty("required", (userSecurity != null) || playContent.isFree());
        keepAlive.add("value", valueObj);
        return keepAlive.toString();
    }

    /**
     * Assembles the Cast MediaInfo for playContent on a buffered stream of the selected playback
     * URL. The metadata carries three receiver images, the second-screen title, an id and numeric
     * type, season and episode numbers, the DFXP captions URL and mPlayContent's studio.
     * aTopPlayContent decides the type and gives the id for previews, and analytics is attached as
     * custom data.
     */
    public static MediaInfo getMediaInfo(PlayContent mPlayContent, PlayContent playContent,PlayContent aTopPlayContent,
            DLPlaybackHttpRequest.DLPlayback aSelectedPlayback, JSONObject analytics) {
        final int MOVIE_TYPE = 1;
        final int SERIES_TYPE = 2;

        String imageURL1 = ImageHelper.getSecondScreenReceiverImage(playContent.getContentId());
        String imageURL2 = ImageHelper.getExpandedControlsURL(playContent.getContentId());
        String imageURL3 = ImageHelper.getExpandedControlsLandscapeURL(playContent.getContentId());
        String title = getTitleForSecondScreen(playContent, aTopPlayContent);

        int starzContentId =0;
        // Previews carry the top item's id, so the receiver gets the parent title's id rather than
        // the preview's.
        if(playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) {
            starzContentId = aTopPlayContent.getContentId();
        } else {
            starzContentId = playContent.getContentId();
        }

        // Type is MOVIE_TYPE (1), SERIES_TYPE (2) or generic (0) otherwise
        int type = MediaMetadata.MEDIA_TYPE_GENERIC;
        switch (aTopPlayContent.getContentTypeEnum()) {
        case SERIES:
        case SERIES_WITH_SEASON:
            type = SERIES_TYPE;
            break;
        case MOVIE:
            type = MOVIE_TYPE;
            break;
        default:
            break;
        }

        final MediaMetadata mediaMetadata = new MediaMetadata(type);
        mediaMetadata.addImage(new WebImage(Uri.parse(imageURL1)));
        mediaMetadata.addImage(new WebImage(Uri.parse(imageURL2)));
        mediaMetadata.addImage(new WebImage(Uri.parse(imageURL3)));
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
        // The chosen id and type are also stored as strings under custom keys for the receiver to
        // read.
        mediaMetadata.putString("starzContentId", String.valueOf(starzContentId));
        mediaMetadata.putString("type", String.valueOf(type));

        // Zero season or episode numbers are left out of the metadata rather than sent as 0.
        int seasonNumber = playContent.getSeasonNumber();
        if (seasonNumber != 0) {
            mediaMetadata.putInt(MediaMetadata.KEY_SEASON_NUMBER, seasonNumber);
        }

        if (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE) {
            int episode = playContent.getOrder();
            if (episode != 0) {
                mediaMetadata.putInt(MediaMetadata.KEY_EPISODE_NUMBER, episode);
            }
        }

        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
        // Empty string when no DFXP caption exists, so this key is always present.
        String captionsUrl = getCaptionsURL(aSelectedPlayback.captions, "DFXP");
        mediaMetadata.putString("captionsUrl", captionsUrl);
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO,  mPlayContent.getStudio()!=null ? mPlayContent.getStudio() : "");
        String url = aSelectedPlayback.playbackURL;
        // Runtime is multiplied by 1000 for setStreamDuration, which takes milliseconds, so
        // runtime is read as seconds.
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setMetadata(mediaMetadata)
        .setContentType("text/xml")
        .setStreamDuration(playContent.getRuntime() * 1000)
        .setCustomData(analytics)
        .build();

        return mediaInfo;
    }

    /**
     * Builds a "license" JSON whose value is "<server>?token=<token>". The server is the
     * drmServerURL resource with each "widevine" replaced by "playready". The token is URL-encoded
     * as UTF-8, and the raw token is kept if encoding fails.
     */
    public static  String getLicenseMessage(Activity activity, final String drmToken) {
        String licenseServer = ResourceManager.getResourceString(activity, "drmServerURL")
                .replaceAll("widevine", "playready");
        String licenseToken = drmToken;
        try {
            licenseToken = URLEncoder.encode(drmToken, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "license");
        jsonObject.addProperty("value", licenseServer + "?token=" + licenseToken);
        return jsonObject.toString();
    }        

    /**
     * Compares the absolute difference, so a timestamp within 1500 ms of now on either side
     * counts: 1 s ago is a repeat, 2 s ago is not.
     */
    public static boolean isFrequentPlayDetected(long mSecondScreenPlayTimeStamp) {
        boolean isFrequentPlay = false;
        // Check if user is not playing the content quickly 
        if (Math.abs(System.currentTimeMillis() - mSecondScreenPlayTimeStamp) < FREQUENT_PLAY_INTERVAL) {
            isFrequentPlay = true;
        } 
        return isFrequentPlay;
    }

    /**
     * Any message containing an XML declaration counts as an XML error body; null gives false.
     */
    public static boolean checkXmlError(String errorMessage) {
        boolean isXmlError = false;
        if (errorMessage != null && errorMessage.contains("<?xml")) {
            isXmlError = true;             
        }
        return isXmlError;
    }

    /**
     * Appends a season's episodes and then its bonus items to episodeList, each group sorted in
     * place with episodicComparator, and returns that same list. The id of the first appended item
     * goes into newSection to mark where this season starts; a season with neither group adds 0.
     */
    public static List<PlayContent> addEpisodeContent(List<PlayContent> episodeList,List<Integer> newSection,
        PlayContent season, PlayContent.OrderComparator episodicComparator) {
        int newSeasonIndex = 0;

        List<PlayContent> episodesInSeason = season.getChildContentList();
        if ((episodesInSeason != null) && !episodesInSeason.isEmpty()) {
            Collections.sort(episodesInSeason, episodicComparator);
            episodeList.addAll(episodesInSeason);
            newSeasonIndex = episodesInSeason.get(0).getContentId();
        }
        List<PlayContent> bonusInSeason = season.getBonusMaterialsList();
        if ((bonusInSeason != null) && !bonusInSeason.isEmpty()) {
            Collections.sort(bonusInSeason, episodicComparator);
            episodeList.addAll(bonusInSeason);
            // When no episode is available, the first bonus becomes the section's first content
            if (newSeasonIndex == 0) {
                newSeasonIndex = bonusInSeason.get(0).getContentId();
            }
        }

        newSection.add(newSeasonIndex);

        return episodeList;
    }

    /**
       "Flattens" series tree so that season, episode, and bonus material content items can be compared
       as a single list
       @param aPlayContent PlayContent object to be searched
       @param contentId The id of the content
       @return The PlayContent object to play, or null if object could not be found
       */
    public static PlayContent fetchPlayableContent(PlayContent aPlayContent, int contentId) {
        // Depth-first search. It tests the item itself, then searches its previews, bonus
        // materials and children, each recursively through the list overload. It returns the first
        // id match, or null.
        PlayContent lPlayableContent;

        if (MovieUtil.isPlayContentMatch(aPlayContent, contentId)) {
            lPlayableContent = aPlayContent;
        } else {
            lPlayableContent = MovieUtil.fetchPlayableContent(aPlayContent.getPreviewsList(), contentId);
            if (lPlayableContent == null) {
                lPlayableContent = MovieUtil.fetchPlayableContent(aPlayContent.getBonusMaterialsList(), contentId);
                if (lPlayableContent == null) {
                    lPlayableContent = MovieUtil.fetchPlayableContent(aPlayContent.getChildContentList(), contentId);
                    if (lPlayableContent == null) {
                        lPlayableContent = null;
                    }
                }
            }
        }

        return lPlayableContent;
    }

    /**
     * Tries each element in order and stops at the first subtree holding the id; a null list gives
     * null.
     */
    private static PlayContent fetchPlayableContent(List<PlayContent> aPlayContentList, int contentId) {
        PlayContent lPlayableContent = null;

        if (aPlayContentList != null) {
            for (PlayContent pc : aPlayContentList) {
                lPlayableContent = fetchPlayableContent(pc, contentId);
                if (lPlayableContent != null) {
                    break;
                }
            }
        }

        return lPlayableContent;
    }
    /**
     * Places cells in rows of LAYOUT_COLUMN cells. The cell joins the last row unless the table is
     * empty or that row is full, in which case a new TableRow is appended. The last child must be
     * a TableRow, or the cast fails. Each call also resets the row's params to wrap-content with a
     * 5 dip bottom margin.
     */
    public static void addCell(Activity activity, TableLayout table, View cell, final int LAYOUT_COLUMN) {
        TableRow tableRow;

        // Add the cell to the current row
        tableRow = (TableRow)table.getChildAt(table.getChildCount() - 1);

        if ((tableRow == null) || (tableRow.getChildCount() == LAYOUT_COLUMN)) {
            tableRow = new TableRow(activity);
            table.addView(tableRow);
        }

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
            TableRow.LayoutParams.WRAP_CONTENT,
            TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, MovieUtil.getDipInPixels(activity, 5));
        tableRow.setLayoutParams(layoutParams);

        tableRow.addView(cell);
    }
    
    /**
     * Navigation bar height as real display height minus usable height, e.g. 1920 and 1794 give
     * 126 pixels; 0 below API 17 or when the two are equal.
     */
    @SuppressLint("NewApi")
    public static int getSoftbuttonsbarHeight(final Activity activity) {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getMetrics reports the area apps can use and getRealMetrics the whole display; both
            // fill the same object, so the first height is saved before the second call.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    // Image URL used when sharing content to Facebook
    public static String getContentImageUrlForFacebook(PlayContent playContent) {
        return ImageHelper.getMoviesDetailMain(playContent.getContentId());
    }

    /**
     * Shortens the title inside the message so that the tweet, together with the appended link,
     * stays within Twitter's length limit.
     */
    public static String getTwitterMessageWithProperLength(final String message, String title, String linkUrl) {
        String resultMessage = message;


        // Shortening runs only when the message exceeds 119 characters (140 - 22 + 1). The length
        // passed to getTitleWithEllipse is message length - 116 - 3, so 130 characters give 11.
        // Each occurrence of the title in the message is then swapped for the shortened one.
        if ((linkUrl != null) && (title != null) && (resultMessage != null)) {
            // the '+1' is because of the extra space that is added to the
            // tweet.
            if (resultMessage.length() > (MAX_TWEET_LENGTH-MAX_LINK_LENGTH+1) && (resultMessage.length() > (MAX_TWEET_LENGTH-MAX_LINK_LENGTH+1))) {
                // the '-2' is for the " \n" added before the link
                String newTitle = StringUtil.getTitleWithEllipse(title, resultMessage.length()-(MAX_TWEET_LENGTH-MAX_LINK_LENGTH-2)-MAGIC_NUM);
                resultMessage = resultMessage.replace(title, newTitle);
            }
        }

        // need to add link back to the message
        resultMessage = resultMessage + " \n" + linkUrl;
        return resultMessage;
    }

    /**
     * Looks up the string through the application context and returns "" if the lookup throws for
     * any reason.
     */
    public static String getTxtStr(final Context context, final int id) {
        String value = "";
        try {
            value = com.lormevio.d3.android.common.util.TextUtils.getString(context.getApplicationContext(), id);
        } catch (Exception e) {
            // ignore
        }
        return value;
    }

}
