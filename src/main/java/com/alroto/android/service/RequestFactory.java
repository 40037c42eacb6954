/*
 * Builds RequestDTO objects that describe HTTP calls. Each static method sets a request type code,
 * assembles the full URL and, for user-specific calls, attaches a token from SecurityUtil. User,
 * message and playlist URLs start from the configured auth host. Catalog URLs start from
 * PlayServicesEndPoints.getBaseUri() and name a partner product file chosen by getProductExt.
 * Caller values go through encodeUrl in the genre, rating, sort and category-name requests.
 */
package com.alroto.android.service;

import android.content.Context;
import android.util.Log;

import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.alroto.android.model.MessageOuter;
import com.alroto.android.model.dto.RequestDTO;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestFactory {
  private static final String TAG = RequestFactory.class.getSimpleName();

  private RequestFactory() {
    // Do Nothing
  }

  public static RequestDTO getMessagesRequest(Context context) {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);
    String messageAPIEndpoint = AppConfig.getInstance().getPlayAuthHost();
    // The auth host is used as a prefix with no separator added, giving host +
    // "Message?maxMessages=1"; the message count is fixed at one.
    String mainurl = messageAPIEndpoint + "Message?maxMessages=" + Integer.toString(1);
    requestDTO.setUrl(mainurl);
    requestDTO.setToken(SecurityUtil.getToken(context));
    return requestDTO;
  }

  public static RequestDTO getDeleteMessageRequest(Context context, MessageOuter messageDTO) {
    RequestDTO requestDTO = new RequestDTO();
    String messageAPIEndpoint = AppConfig.getInstance().getPlayAuthHost();
    // The unDelete value comes from isDoNotDelete. For example, id 42 with doNotDelete true and
    // reset false yields "Message/42?unDelete=true&reset=false".
    boolean unDelete = messageDTO.isDoNotDelete();
    boolean reset = messageDTO.isReset();
    requestDTO.setRequestType(ServiceConstants.DELETE_CODE);
    String mainUrl = messageAPIEndpoint + "Message/";
    String deleteUrl = mainUrl + messageDTO.getId() + "?unDelete="
        + Boolean.toString(unDelete) + "&reset=" + Boolean.toString(reset);
    requestDTO.setUrl(deleteUrl);
    requestDTO.setToken(SecurityUtil.getToken(context));
    return requestDTO;
  }

  public static RequestDTO getPlayListRequest(Context context, int contentId, int method) {
    RequestDTO requestDTO = new RequestDTO();
    // Only ADD_ITEM maps to PUT; any other method value issues a DELETE on the same URL.
    if (method == ServiceConstants.ADD_ITEM) {
      requestDTO.setRequestType(ServiceConstants.PUT_CODE);
    } else {
      requestDTO.setRequestType(ServiceConstants.DELETE_CODE);
    }

    StringBuilder mainurl = new StringBuilder(AppConfig.getInstance().getPlayAuthHost());
    mainurl.append("UserContentQueue/");
    mainurl.append(contentId);
    requestDTO.setUrl(mainurl.toString());
    requestDTO.setToken(SecurityUtil.getToken(context));
    return requestDTO;
  }


  public static RequestDTO getUserModelRequest(Context context) {
    // Uses the configured auth host, so it returns null whenever getPlayAuthHost returns null.
    return getUserModelRequest(context, AppConfig.getInstance().getPlayAuthHost());
  }

  public static RequestDTO getUserModelRequest(Context context, String host) {
    // A null host yields null rather than a request, so callers must check the result before use.
    if (host != null) {
      RequestDTO requestDTO = new RequestDTO();
      requestDTO.setRequestType(ServiceConstants.GET_CODE);
      StringBuilder mainurl = new StringBuilder(host);
      mainurl.append("User").append("/");
      // The path id and both expansion limits are fixed at 0, giving host +
      // "User/0?maxHistoryItemsExpanded=0&maxQueueItemsExpanded=0".
      mainurl.append(0).append("?");
      mainurl.append("maxHistoryItemsExpanded").append("=");
      mainurl.append(0).append("&")
              .append("maxQueueItemsExpanded");
      mainurl.append("=").append(0);
      requestDTO.setUrl(mainurl.toString());
      requestDTO.setToken(SecurityUtil.getToken(context));
      return requestDTO;
    } else {
      return null;
    }
  }

  private static RequestDTO getPromotedItemRequest(String promotedType) {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);
    StringBuilder mainurl = new StringBuilder(PlayServicesEndPoints.getBaseUri());
    // Passes true to getProductExt, so the file name always starts with "AM_" whatever the device
    // type.
    mainurl.append("/").append("promotedItems/partner/").append(getProductExt(true));
    mainurl.append("?").append("type").append("=").append(promotedType);
    // Unlike the user-specific requests, the catalog requests set no token.
    requestDTO.setUrl(mainurl.toString());
    return requestDTO;
  }

  public static RequestDTO getFeaturesRequest() {
    // FEATURES and ORIGINALS share the same URL and differ only in the type parameter.
    return getPromotedItemRequest("FEATURES");
  }

  public static RequestDTO getOriginalsRequest() {
    return getPromotedItemRequest("ORIGINALS");
  }

  public static RequestDTO getSeriesRequest() {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);

    StringBuilder mainurl = new StringBuilder(PlayServicesEndPoints.getBaseUri());
    mainurl.append("/").append("seriesCategories/partner/").append(getProductExt(false));
    // Requests the category named All; the product file here depends on the device type.
    mainurl.append("?").append("name=All");
    requestDTO.setUrl(mainurl.toString());
    return requestDTO;
  }

  public static RequestDTO getMoviesRequest() {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);

    StringBuilder mainurl = new StringBuilder(PlayServicesEndPoints.getBaseUri());
    mainurl.append("/").append("content/partner/").append(getProductExt(false));

    // Only the content type filter is sent, with none of the include parameters that
    // getMoviesByGenreRequest adds.
    mainurl.append("?contentType=Movie");
    requestDTO.setUrl(mainurl.toString());
    return requestDTO;
  }

  public static RequestDTO getMoviesByGenreRequest(String[] genres, String[] mpaaRatings, String orderBy) {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);

    StringBuilder mainurl = new StringBuilder(PlayServicesEndPoints.getBaseUri());
    mainurl.append("content").append("/");
    mainurl.append("partner/").append(getProductExt(false));
    mainurl.append("?");

    // Each field name is sent as its own repeated include parameter.
    mainurl.append("contentType=Movie")
            .append("&").append("include=mediaId")
            .append("&").append("include=contenttype")
            .append("&").append("include=mpaaRating")
            .append("&").append("include=runtime")
            .append("&").append("include=free")
            .append("&").append("include=logLine")
            .append("&").append("include=title")
            .append("&").append("include=titleSort")
            .append("&").append("include=properCaseTitle")
            .append("&").append("include=contentId")
            .append("&").append("include=releaseYear")
            .append("&").append("include=startDate");
    // Each genre becomes a separate genreDescription parameter. Entries containing "All Genres"
    // are skipped, so a selection of only that entry adds no genre filter. Elements must be
    // non-null because contains is called on each.
    if (genres != null) {
      for (String genre : genres) {
        if (!genre.contains("All Genres")) {
          mainurl.append("&");
          mainurl.append("genreDescription");
          mainurl.append("=");
          mainurl.append(encodeUrl(genre));
        }
      }
    }
    if (mpaaRatings != null) {
      // Every rating is sent as its own mpaaRating parameter, with no skip rule like the one for
      // genres.
      for (String rating : mpaaRatings) {
          mainurl.append("&");
        mainurl.append("mpaaRating");
        mainurl.append("=");
        mainurl.append(encodeUrl(rating));
      }
    }
    if (orderBy != null) {
      mainurl.append("&");
      mainurl.append("orderBy");
      mainurl.append("=");
      mainurl.append(encodeUrl(orderBy));
    }
    // Encoded spaces ('+') are stripped from the final URL
    String urlToSend = mainurl.toString().replace("+", "");
    // Example: genre "Science Fiction" encodes to "Science+Fiction" and is sent as
    // "ScienceFiction". A literal plus in a value is percent-encoded by encodeUrl and so survives.
    requestDTO.setUrl(urlToSend);
    return requestDTO;
  }

  public static RequestDTO getContributorCollectionRequest(int artistId) {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);

    StringBuilder mainurl = new StringBuilder(PlayServicesEndPoints.getBaseUri());
    mainurl.append("content").append("/");
    mainurl.append("partner/").append(getProductExt(false));

    // The numeric artist id needs no encoding, and three contentType parameters name movies,
    // episodes and bonus items together.
    mainurl.append("?").append("artistId").append("=").append(artistId);
    mainurl.append("&").append("contentType=Movie&contentType=Episode&contentType=Bonus");
    requestDTO.setUrl(mainurl.toString());
    return requestDTO;
  }

  public static RequestDTO getContributorCollectionRequest(String categoryName) {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);

    StringBuilder mainurl = new StringBuilder(PlayServicesEndPoints.getBaseUri());
    mainurl.append("/").append("content/partner/").append(getProductExt(false));

    // The category name is encoded, so a name such as "Top Picks" is sent as "Top+Picks".
    mainurl.append("?").append("categoryName").append("=").append(encodeUrl(categoryName));
    requestDTO.setUrl(mainurl.toString());
    return requestDTO;
  }


  public static String encodeUrl(String url) {
    try {
      // Java requires every platform to support UTF-8, so the null branch is not reached in
      // practice; a null result would be appended to a URL as the text "null".
      return URLEncoder.encode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  public static RequestDTO getContentDetailsRequest(int id) {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);

    StringBuilder mainurl = new StringBuilder(PlayServicesEndPoints.getBaseUri());
    mainurl.append("/").append("content/partner/").append(getProductExt(false));

    // Looks up one item by content id through the same partner content endpoint the collection
    // requests use.
    mainurl.append("?").append("contentId").append("=").append(id);
    requestDTO.setUrl(mainurl.toString());
    return requestDTO;
  }

  public static RequestDTO getSearchRequest(String searchString) {
    RequestDTO requestDTO = new RequestDTO();
    requestDTO.setRequestType(ServiceConstants.GET_CODE);

    StringBuilder mainurl = new StringBuilder(PlayServicesEndPoints.getBaseUri());
    mainurl.append("/").append("content/partner/").append(getProductExt(false));
    // The search string is appended exactly as passed, so it must already be URL-safe; top is
    // fixed at 20.
    mainurl.append("?").append("searchString").append("=").append(searchString).append("&").append("top=20");
    requestDTO.setUrl(mainurl.toString());
    return requestDTO;
  }

  // Builds the partner product file name: device prefix, flavor code, ".json"
  private static String getProductExt(boolean isMobile) {
    StringBuilder productExtStringBuilder = new StringBuilder();

    if (isMobile) {
      productExtStringBuilder.append("AM_");
    } else {
      // Non-mobile callers get "AT_" on tablets and "AM_" otherwise.
      if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
        productExtStringBuilder.append("AT_");
      } else {
        productExtStringBuilder.append("AM_");
      }
    }
    // Each test compares two literals, so the outcome never varies. Only "Encore" equals "encore"
    // ignoring case, so "Enc" is always appended and the other branches never run. A tablet
    // therefore gets "AT_Enc.json" from non-mobile calls, and a phone gets "AM_Enc.json".
    if ("Starz".equalsIgnoreCase("encore")) {
      productExtStringBuilder.append("Starz");
    } else if ("Encore".equalsIgnoreCase("encore")) {
      productExtStringBuilder.append("Enc");
    } else if ("Movieplex".equalsIgnoreCase("encore")) {
      productExtStringBuilder.append("MP");
    } else {
      AppLogger.log(TAG, "Unexpected Flavor: " + "encore", Log.ERROR);
    }
    productExtStringBuilder.append(".json");
    return productExtStringBuilder.toString();
  }
}
