/*
 * Binds search results to list rows built from CSItemView, choosing for each content type which
 * controls show, what text appears and where a tap leads. Results arrive through either
 * updateResults overload, which replaces the backing list and then calls fireUpdates to pass the
 * count to the fragment callback and refresh the list; getView then recycles or creates a row and
 * loadViewComponents fills it. Taps open MovieInfoActivity, or WizardActivity for logged-out users
 * on playable content without a free sash, and report through the SearchListAdapterReporting
 * singleton that the constructor initializes with this activity.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity.EXTRAS;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContent.ContentType;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<PlayContent> {
    /**
     * Two non-breaking spaces join the parts of the info line, so a wrap cannot split a separator
     * from its neighbours.
     */
    private static final String SPACING = "\u00A0\u00A0";
    private static final String TAG = SearchListAdapter.class.getSimpleName();

    /**
     * Null until the first updateResults call, and getCount treats null as zero rows. The List
     * overload keeps the caller's own list, so later changes to that list show through on the next
     * redraw.
     */
    private List<PlayContent> playContents;
    private BaseActionBarActivity parentActivity;
    private boolean isProcessing;
    private Hashtable<String, String> eventproperties;
    /**
     * Left null when the fragment does not implement the interface, and fireUpdates then skips the
     * count callback.
     */
    private SearchListAdapterCallbacks searchListAdapterCallbacks;

    /**
     * The layout id given to super is never inflated here, because getView builds CSItemView rows
     * itself. A fragment that does not implement SearchListAdapterCallbacks only causes a logged
     * warning.
     */
    public SearchListAdapter(BaseActionBarActivity activity, Fragment searchFragment) {
        super(activity, R.layout.cs_list_item);

        parentActivity = activity;

        try {
            searchListAdapterCallbacks = (SearchListAdapterCallbacks) searchFragment;
        } catch (ClassCastException e) {
            AppLogger.w(TAG, "To receive calls from SearchListAdapter.SearchListAdapterCallbacks your activity must implement SearchListAdapterCallbacks");
        }
        // Must run before any row is tapped, because the click handlers call getInstance, which
        // throws until init has run. Each new adapter overwrites the activity and tag held by the
        // shared instance.
        SearchListAdapterReporting.init(TAG,activity);
    }

    /**
     * convertView is cast to CSItemView, so any recycled view must be a row this adapter made. A
     * new row is built only when none is offered.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        CSItemView csItemView = (CSItemView) convertView;
        if (csItemView == null) {
            csItemView = new CSItemView(parentActivity);
        }

        return loadViewComponents(csItemView, playContents.get(position));
    }


    /**
     * Rows are recycled, so every listener and visibility that depends on type must be set again
     * here. Otherwise a row that once showed a movie would keep that movie's play action.
     */
    public View loadViewComponents(CSItemView csItemView, final PlayContent playContent) {
        boolean freeSashState = false;
        // The free sash needs all three conditions. A logged-out user, banners enabled and a free
        // title gives true, while a logged-in user always gives false.
        if (!((ApplicationHelper)parentActivity.getApplication()).isLogin()
                && !AppConfig.getInstance().isDisableBanners() && playContent.isFree()) {
            freeSashState = true;
        } // else will get default i.e. false

        // Clears the thumbnail action left by the previous occupant of a recycled row. Only the
        // play types below put one back, and a season gets a no-op.
        csItemView.getThumbnailImageView().setOnClickListener(null);
        csItemView.getThumbnailImageView().setClickable(false);

        // For Play & Preview
        if (playContent.getContentTypeEnum() == ContentType.MOVIE
                || playContent.getContentTypeEnum() == ContentType.EPISODE
                || playContent.getContentTypeEnum() == ContentType.BONUS
                || playContent.getContentTypeEnum() == ContentType.PREVIEW) {
            csItemView.setInfoVisibility(View.VISIBLE);
            csItemView.showPlay();

            // Final copy so the anonymous listener can capture the value computed when the row was
            // bound.
            final boolean isFreeSash = freeSashState;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is read again at tap time, so logging in after the row was bound takes
                    // effect without a rebind. The free sash stays as it was computed at bind
                    // time.
                    if (((ApplicationHelper)parentActivity.getApplication()).isLogin() || isFreeSash) {
                        Intent intent = new Intent(parentActivity, MovieInfoActivity.class);

                        // Episodes, bonus items and previews open their parent title's page
                        // through its top content id. The item itself is still autoplayed through
                        // AUTOPLAY_CONTENT_ID, while a movie uses its own id for both.
                        if (playContent.getContentTypeEnum() == ContentType.EPISODE
                                || playContent.getContentTypeEnum() == ContentType.BONUS
                                ||  playContent.getContentTypeEnum() == ContentType.PREVIEW) {
                            intent.putExtra(EXTRAS.CONTENT_ID.name(), playContent.getTopContentId());
                        } else {
                            intent.putExtra(EXTRAS.CONTENT_ID.name(), playContent.getContentId());
                        }

                        intent.putExtra(MovieInfoActivity.EXTRAS.PAGENAME.name(),
                                ReportingEventHelper.ReportingEventPageName.search.getValue());
                        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), playContent.getContentId());
                        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
                        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);
                        parentActivity.startActivity(intent);



                    } else if(!((ApplicationHelper)parentActivity.getApplication()).isLogin() && !isFreeSash){
                        // The play-initiated event is reported only when the platform type is not
                        // "handset".
                        if(!Platform.getTypeForFeedback(parentActivity).equalsIgnoreCase("handset")){
                            SearchListAdapterReporting.getInstance().reportPlayInitiated(playContent);
                        }

                        AppLogger.d(TAG, "Calling Wizard Activity ");
                        // Logged-out users without a free sash go to the wizard with the content
                        // id. Request code 1 sends the result back to parentActivity's
                        // onActivityResult.
                        Intent intent = new Intent(parentActivity, WizardActivity.class);
                        intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), playContent.getContentId());
                        parentActivity.startActivityForResult(intent, 1);
                    }
                }
            };

            csItemView.setPlayOnClickListener(listener);
            csItemView.getThumbnailImageView().setOnClickListener(listener);
            csItemView.showFreeSash(isFreeSash);
        }

        // For Series
        if (playContent.getContentTypeEnum() == ContentType.SERIES) {
            csItemView.setInfoVisibility(View.VISIBLE);
            csItemView.showMultiEpisode();

            View.OnClickListener multilistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parentActivity, MovieInfoActivity.class);
                    intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getContentId());

                    parentActivity.startActivity(intent);
                }
            };

            csItemView.setMultiOnClickListener(multilistener);
            csItemView.getThumbnailImageView().setOnClickListener(null);
        }

        // For Season
        if (playContent.getContentTypeEnum() == ContentType.SEASON) {
            csItemView.setInfoVisibility(View.VISIBLE);
            csItemView.showNone();
            // Setting a listener makes the thumbnail clickable again after the reset above, but a
            // tap on a season's thumbnail does nothing.
            csItemView.getThumbnailImageView().setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // nothing
                        }
                    });
        }

        if (playContent.getContentTypeEnum() == ContentType.EPISODE) {
            // Episode titles lose their leading series name, because getInfo already shows the
            // series name in the info line.
            csItemView.setTitleText(stripSeriesAndEpisodeDetails(playContent.getTitle(), playContent.getSeriesName()));
            csItemView.setDescriptionText(playContent.getLogLine());
        } else if (playContent.getContentTypeEnum() == ContentType.BONUS) {
            csItemView.setTitleText(playContent.getTitle());
            csItemView.setDescriptionText(playContent.getLogLine());
        } else {
            csItemView.setTitleText(playContent.getTitle());
            csItemView.setDescriptionText(playContent.getLogLine());
        }

        csItemView.setInfoText(getInfo(playContent));
        csItemView.setMoreText(getMore(playContent));
        csItemView.showCaret();

        // An image is fetched only while connected. Offline, any pending Picasso load into this
        // recycled thumbnail is cancelled so an earlier row's image cannot land late, the image is
        // cleared and the connection-lost message is shown.
        if (this.parentActivity != null) {
            if (D3Utils.isConnectedToInternet(this.parentActivity)) {
                Picasso.with(this.parentActivity)
                        .load(ImageHelper.getSearchResult(playContent.getContentId()))
                        .into(csItemView.getThumbnailImageView());

            } else {
                Picasso.with(this.parentActivity).cancelRequest(csItemView.getThumbnailImageView());
                csItemView.getThumbnailImageView().setImageDrawable(null);
                ReportingUtil.leaveBreadcrumb(TAG, "loadViewComponents - ConnectionLost");
                parentActivity.tryShowConnectionLostMessage();
            }
        }

        // A tap on the whole row reports title_inspected and then opens the info page. Episodes
        // pass both the parent id and EPISODE_ID, bonus items and previews pass only the parent
        // id, and every other type passes its own id.
        csItemView.setItemRootClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchListAdapterReporting.getInstance().reportTitleInspected(playContent);

                Intent intent = new Intent(parentActivity, MovieInfoActivity.class);

                 if (playContent.getContentTypeEnum() == ContentType.EPISODE) {
                     intent.putExtra(EXTRAS.CONTENT_ID.name(), playContent.getTopContentId());
                     intent.putExtra(EXTRAS.EPISODE_ID.name(), playContent.getContentId());
                  } else if (playContent.getContentTypeEnum() == ContentType.BONUS
                         || playContent.getContentTypeEnum() == ContentType.PREVIEW) {
                     intent.putExtra(EXTRAS.CONTENT_ID.name(), playContent.getTopContentId());
                 } else {
                     intent.putExtra(EXTRAS.CONTENT_ID.name(), playContent.getContentId());
                 }

                parentActivity.startActivity(intent);

            }
        });

        return csItemView;
    }

    /**
     * A null title gives "". When the title starts with a non-empty series name, the text after
     * the first colon that follows the prefix is kept. For example, "Show: Pilot" with series
     * "Show" finds the colon at 4 and returns "Pilot", and "Show Pilot" has no colon and returns
     * substring(4).trim(), which is also "Pilot". A title that does not start with the series name
     * is returned unchanged.
     */
    private String stripSeriesAndEpisodeDetails(final String episodeTitle, final String seriesTitle) {

        if(episodeTitle == null) {
            return "";
        }

        String title = episodeTitle;

        if(seriesTitle != null && !TextUtils.isEmpty(seriesTitle) && title.startsWith(seriesTitle)) {
            final int length = seriesTitle.length();

            final int index = title.indexOf(":", length);
            if (index != -1) {
                title = title.substring(index + 1).trim();
            } else {
                title = title.substring(length).trim();
            }
        }

        return title;
    }

    /**
     * Builds the info line by type. A movie shows rating, runtime and year, a bonus item shows
     * "Bonus", rating and runtime, and an episode shows series name, rating and runtime. Series,
     * series with season and season all show the episode count followed by the localized
     * "episodes" string, and any other type, such as a preview, gets "".
     */
    private String getInfo(final PlayContent playContent) {
        return playContent.getContentTypeEnum() == ContentType.MOVIE ? RatingsUtil.getFormattedRating(playContent.getMpaaRating()) + SPACING + FormatUtil.getFormattedRunTime(playContent.getRuntime()) + SPACING + playContent.getReleaseYear()
                : playContent.getContentTypeEnum() == ContentType.BONUS ? "Bonus" + SPACING + RatingsUtil.getFormattedRating(playContent.getMpaaRating()) + SPACING + FormatUtil.getFormattedRunTime(playContent.getRuntime())

                : playContent.getContentTypeEnum() == ContentType.EPISODE ? playContent.getSeriesName() + SPACING + RatingsUtil.getFormattedRating(playContent.getMpaaRating()) + SPACING + FormatUtil.getFormattedRunTime(playContent.getRuntime())

                : playContent.getContentTypeEnum() == ContentType.SERIES || playContent.getContentTypeEnum() == ContentType.SERIES_WITH_SEASON ? playContent.getEpisodeCount() + SPACING + com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.activity_search_episodes)
                : playContent.getContentTypeEnum() == ContentType.SEASON ? playContent.getEpisodeCount() + SPACING + com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.activity_search_episodes) : "";
    }

    /**
     * Picks the label by type, and a series with season shares the series label. Bonus items,
     * previews and any other type get "".
     */
    private String getMore(final PlayContent playContent) {
        return playContent.getContentTypeEnum() == ContentType.MOVIE ? com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.collectionsMoreText_Feature)
                : playContent.getContentTypeEnum() == ContentType.SERIES ? com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.collectionsMoreText_Series)
                : playContent.getContentTypeEnum() == ContentType.SERIES_WITH_SEASON ? com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.collectionsMoreText_Series)
                : playContent.getContentTypeEnum() == ContentType.SEASON ? com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.collectionsMoreText_Season)
                : playContent.getContentTypeEnum() == ContentType.EPISODE ? com.lormevio.d3.android.common.util.TextUtils.getString(parentActivity, R.string.collectionsMoreText_Episode)
                : "";
    }

    /**
     * getCount, getItem and getPosition read playContents instead of ArrayAdapter's internal list,
     * which this class never adds to.
     */
    @Override
    public int getCount() {
        return playContents == null ? 0 : playContents.size();
    }

    @Override
    public PlayContent getItem(final int position) {
        return playContents.get(position);
    }

    @Override
    public int getPosition(PlayContent item) {
        return playContents.indexOf(item);
    }

    public void updateResults(final List<PlayContent> playContents) {
        this.playContents = playContents;
        isProcessing = true;
        fireUpdates();
    }

    /**
     * Copies into a fresh list. A null array or a null inner list leaves the list empty, so the
     * callback receives 0 and the list shows no rows.
     */
    public void updateResults(final PlayContentArray playContents) {
        this.playContents = new ArrayList<PlayContent>();
        if((playContents != null) && (playContents.getPlayContents() != null)) {
            this.playContents.addAll(playContents.getPlayContents());
            isProcessing = true;
        }
        fireUpdates();
    }

    /**
     * The callback receives the new count before notifyDataSetChanged redraws the list.
     */
    private void fireUpdates() {
        isProcessing = false;
        if (searchListAdapterCallbacks != null) {
            searchListAdapterCallbacks.resultsUpdated(playContents.size());
        }
        notifyDataSetChanged();
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * Implemented by the search fragment to receive the row count after each update.
     */
    public interface SearchListAdapterCallbacks {
        void resultsUpdated(int resultCount);
    }

}
