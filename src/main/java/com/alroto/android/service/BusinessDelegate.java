/*
 * Offers one static entry point per kind of network request, each building the matching runnable
 * from the caller's arguments. No method keeps or returns the runnable it builds, so any
 * submission or execution must come from that runnable's constructor. Each runnable gets the
 * caller's INetworkListener as its requester. The message, playlist and user calls also pass an
 * Android Context, and the message, playlist and movies calls pass an int method selector.
 */
package com.alroto.android.service;

import android.content.Context;

import com.alroto.android.model.MessageOuter;
import com.alroto.android.service.listener.INetworkListener;
import com.alroto.android.service.runnable.ContentDetailsRunnable;
import com.alroto.android.service.runnable.ContributorCollectionRunnable;
import com.alroto.android.service.runnable.FeaturesRunnable;
import com.alroto.android.service.runnable.MessageRunnable;
import com.alroto.android.service.runnable.MoviesRunnable;
import com.alroto.android.service.runnable.OriginalsRunnable;
import com.alroto.android.service.runnable.PlaylistRunnable;
import com.alroto.android.service.runnable.SearchRunnable;
import com.alroto.android.service.runnable.SeriesRunnable;
import com.alroto.android.service.runnable.UserRunnable;

public class BusinessDelegate {

  /**
   * Private so the class serves only as a holder of static methods.
   */
  private BusinessDelegate() {
    // Do Nothing
  }


  public static void submitMessagesRequest(Context context, INetworkListener requester, int method, MessageOuter messageOuter) {
    new MessageRunnable(context, requester, method, messageOuter);
  }

  public static void submitPlaylistRequest(Context context, INetworkListener requester, int method, int contentId) {
    new PlaylistRunnable(context, requester, method, contentId);
  }

  public static void submitUserRequest(Context context, INetworkListener requester) {
    new UserRunnable(context, requester);
  }

  /**
   * Variant that hands an explicit auth host to the user runnable instead of only the context and
   * requester.
   */
  public static void submitUserRequest(Context context, INetworkListener requester, String playAuthHost) {
    new UserRunnable(context, requester, playAuthHost);
  }

  public static void submitFeaturesRequest(INetworkListener requester) {
    new FeaturesRunnable(requester);
  }

  public static void submitOriginalsRequest(INetworkListener requester) {
    new OriginalsRunnable(requester);
  }

  public static void submitSeriesRequest(INetworkListener requester) {
    new SeriesRunnable(requester);
  }

  /**
   * Passes the genre and rating arrays and the sort string through unchanged, along with the
   * method selector.
   */
  public static void submitMoviesRequest(INetworkListener requester, int method, String[] genres, String[] mpaatypes, String sortString) {
    new MoviesRunnable(requester, method, genres, mpaatypes, sortString);
  }

  public static void submitContentDetailsRequest(INetworkListener requester, int contentId) {
    new ContentDetailsRunnable(requester, contentId);
  }

  public static void submitContributorCollectionRequest(INetworkListener requester, int contributorId) {
    new ContributorCollectionRunnable(requester, contributorId);
  }

  /**
   * Overload that names a contributor collection by category name rather than by numeric id.
   */
  public static void submitContributorCollectionRequest(INetworkListener requester, String categoryName) {
    new ContributorCollectionRunnable(requester, categoryName);
  }

  public static void submitSearchRequest(INetworkListener requester, String keyword) {
    new SearchRunnable(requester, keyword);
  }
}
