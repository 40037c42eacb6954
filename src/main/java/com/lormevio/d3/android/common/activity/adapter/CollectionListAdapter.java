/*
 * Binds a list of PlayContent items to CSItemView rows on a collection screen and routes taps to
 * playback, the sign-up wizard or the title's detail screen. setItems fills the adapter's own
 * list, and getView, getCount, getItem and getPosition all read that list rather than ArrayAdapter
 * storage. getView reuses or creates a row and passes it to loadViewComponents. That method sets
 * the controls by content type, trims episode text, fills the info and "more" text and loads the
 * thumbnail. Playback first requests content details for the top-level id and then opens the info
 * screen with autoplay extras. Events go through the shared CollectionsAdapterReporting instance
 * that the constructor initialises.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.CollectionsActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.requests.PlayServicesCatalogManager;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.catalog.manager.CatalogServiceListener;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.util.AppConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class CollectionListAdapter extends ArrayAdapter<PlayContent> {
    protected Hashtable<String, String> eventproperties;
    /**
     * Rows are stored here, not in ArrayAdapter's own array, which is why getCount, getItem and
     * getPosition are overridden to read this list.
     */
    private List<PlayContent> playContents = new ArrayList<PlayContent>();
    private static final String TAG = CollectionListAdapter.class.getName();

    private BaseActionBarActivity parentActivity;

    private static final String SPACING = "\u00A0\u00A0";
    private Date now = ApplicationHelper.getCurrentDate();

    public CollectionListAdapter(BaseActionBarActivity activity) {
        // ArrayAdapter's default getView would inflate this layout, but getView is overridden here
        // and builds CSItemView rows directly.
        super(activity, R.layout.cs_list_item);
        parentActivity = activity;
        new ResumeItemAdapter(activity);
        // init reuses the process-wide reporter and repoints it at this activity and tag, so the
        // most recently constructed adapter decides where later events are attributed.
        CollectionsAdapterReporting.init(TAG, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a CSItemView made by this adapter; null means a new row
        // must be created.
        CSItemView view = (CSItemView) convertView;

        if (view == null) {
            view = new CSItemView(parentActivity.getApplicationContext());
        }

        // position must lie within playContents, or get throws IndexOutOfBoundsException.
        final PlayContent playContent = playContents.get(position);
        return loadViewComponents(view, playContent);
    }

    public View loadViewComponents(CSItemView csItemView, final PlayContent playContent) {

        // show free key sash for tier free members
        final boolean freeSashState;
        // The sash is shown only when the user is not logged in, banners are not disabled in
        // config, and the item is free. For example, a logged-in user viewing a free title gets
        // false.
        if (!((ApplicationHelper) parentActivity.getApplication()).isLogin() && !AppConfig.getInstance().isDisableBanners() &&
                playContent.isFree()) {
            freeSashState = true;
        } else {
            freeSashState = false;
        }
        switch (playContent.getContentTypeEnum()) {
            case MOVIE:
            case EPISODE:
                csItemView.setInfoVisibility(View.VISIBLE);
                csItemView.showPlay();
                final boolean freeSashFinal = freeSashState;
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Login is checked at tap time but the sash flag at bind time. A
                            // logged-in user plays directly. A guest plays only if the row showed
                            // the sash; otherwise the play is reported and WizardActivity opens
                            // for a result with request code 1.
                            if (((ApplicationHelper) parentActivity.getApplication()).isLogin()) {
                                startPlayback(playContent);
                            } else {
                                if (freeSashFinal) {
                                    startPlayback(playContent);
                                } else {
                                    CollectionsAdapterReporting.getInstance().reportPlayInitiated(playContent);
                                    Intent intent = new Intent(parentActivity, WizardActivity.class);
                                    intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), playContent.getContentId());
                                    parentActivity.startActivityForResult(intent, 1);
                                }
                            }
                        } catch (SQLException e) {
                            // A SQLException from startPlayback is only printed, and the tap then
                            // has no further effect.
                            e.printStackTrace();
                        }
                    }
                };
                csItemView.setPlayOnClickListener(listener);
                // Tapping the thumbnail behaves exactly like tapping the play control.
                csItemView.getThumbnailImageView().setOnClickListener(listener);
                csItemView.showFreeSash(freeSashState);

            break;

            case SERIES:
            case SERIES_WITH_SEASON:
                csItemView.showMultiEpisode();
                // Rows are recycled, so a series row must drop any play listener left by an
                // earlier movie or episode binding and make the thumbnail unclickable.
                csItemView.getThumbnailImageView().setOnClickListener(null);
                csItemView.getThumbnailImageView().setClickable(false);
            break;

            default:
                // Other content types hide the info area. Their thumbnail gets an empty listener,
                // which replaces any earlier listener so taps do nothing.
                csItemView.setInfoVisibility(View.GONE);
                csItemView.showNone();
                csItemView.getThumbnailImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        }

        // Episode title and log line are trimmed to their last part. This requires non-null
        // getTitle and getLogLine for episodes.
        if (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE) {
            if (Providers.isMovieplex()) {
                // On Movieplex the text after the last hyphen is kept and trimmed, e.g. "Show -
                // Pilot plot" becomes "Pilot plot"; with no hyphen the full text is used.
                if (playContent.getLogLine().lastIndexOf("-") == -1) {
                    csItemView.setDescriptionText(playContent.getLogLine());
                } else
                    csItemView.setDescriptionText(playContent.getLogLine().substring(playContent.getLogLine().
                            lastIndexOf("-")+1, playContent.getLogLine().length()).trim());

            } else {

                // Otherwise, if the line contains both "Ep" and "' ", the text after the first "'
                // " is kept, e.g. "Ep 3 'Name' Plot here" becomes "Plot here".
                if (playContent.getLogLine().indexOf("Ep") != -1 && playContent.getLogLine().indexOf("' ") != -1)
                    csItemView.setDescriptionText(playContent.getLogLine().substring(playContent.getLogLine().
                            indexOf("' ")+2, playContent.getLogLine().length()).trim());
                else
                    csItemView.setDescriptionText(playContent.getLogLine());
            }

            // The title keeps the text after its last hyphen, e.g. "Series - Episode Name" becomes
            // "Episode Name".
            if (playContent.getTitle().lastIndexOf("-") == -1)
                csItemView.setTitleText(playContent.getTitle());
            else
                csItemView.setTitleText(playContent.getTitle().substring(playContent.getTitle().lastIndexOf("-")+1, playContent.getTitle().length()).trim());
        } else {
            csItemView.setTitleText(playContent.getTitle());
            csItemView.setDescriptionText(playContent.getLogLine());
        }


        // Content types with no case in getInfo or getMore get empty strings.
        csItemView.setInfoText(getInfo(playContent));
        csItemView.setMoreText(getMore(playContent));

        csItemView.showCaret();
        // The black box background shows behind the thumbnail while the image loads or after it is
        // cleared offline.
        csItemView.getThumbnailImageView().setBackgroundResource(R.drawable.black_box);

        String url = ImageHelper.getCollectionsOverlay(playContent.getContentId());
        if (null != parentActivity) {
            // When offline, any pending Picasso load is cancelled so a late result cannot fill a
            // recycled row. The image is then cleared, a breadcrumb is left and the activity is
            // asked to show its connection-lost message, once for each row bound while offline.
            if (D3Utils.isConnectedToInternet(parentActivity)) {
                Picasso.with(parentActivity).load(url).into(csItemView.getThumbnailImageView());
            } else if (parentActivity instanceof BaseActionBarActivity) {
                Picasso.with(parentActivity).cancelRequest(csItemView.getThumbnailImageView());
                csItemView.getThumbnailImageView().setImageDrawable(null);
                ReportingUtil.leaveBreadcrumb(TAG, "loadViewComponents - ConnectionLost");
                parentActivity.tryShowConnectionLostMessage();
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen opens on the top-level id when it is non-zero. For example, an
                // episode 55 under top 10 sends CONTENT_ID 10 plus EPISODE_ID 55, while a movie 42
                // with top 0 sends CONTENT_ID 42.
                int id = 0;
                if (playContent.getTopContentId() == 0)
                    id = playContent.getContentId();
                else
                    id = playContent.getTopContentId();

                // The parent must be a CollectionsActivity, or this cast throws ClassCastException
                // on tap.
                CollectionsAdapterReporting.getInstance().reportTitleInspected(playContent, ((CollectionsActivity) parentActivity).getCollectionsName());

                Intent i = new Intent(parentActivity, MovieInfoActivity.class);
                i.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), id);
                if (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE)
                    i.putExtra(MovieInfoActivity.EXTRAS.EPISODE_ID.name(), playContent.getContentId());
                parentActivity.startActivity(i);
            }
        };
        // The "more" control and the whole row share one listener, so both open the detail screen.
        csItemView.setMoreOnClickListener(clickListener);
        csItemView.setItemRootClickListener(clickListener);
        return csItemView;
    }

    /**
     * Resolves the top-level id by the same non-zero rule and requests its content details through
     * the activity's spice manager. The callback toggles the activity's busy indicator, shows a
     * load error on failure, and opens MovieInfoActivity in autoplay mode on success.
     */
    private void startPlayback(final PlayContent playContent) throws SQLException {
        int topLevelPlayContentId = 0;
        if (0 != playContent.getTopContentId())
            topLevelPlayContentId = playContent.getTopContentId();
        else
            topLevelPlayContentId = playContent.getContentId();

        final int topContentId = topLevelPlayContentId;
        CatalogServiceListener<PlayContentArray> contentDetailsCalback =
                new CatalogServiceListener<PlayContentArray>() {

                    @Override
                    public void onSuccess(PlayContentArray resultItems) {
                        // Play-initiated is reported here only when the platform type is not
                        // "handset", compared case-insensitively.
                        if (!Platform.getTypeForFeedback(parentActivity).
                                equalsIgnoreCase("handset"))
                            CollectionsAdapterReporting.getInstance().reportPlayInitiated(playContent);

                        Intent i = new Intent(parentActivity, MovieInfoActivity.class);
                        i.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), topContentId);
                        i.putExtra(MovieInfoActivity.EXTRAS.PAGENAME.name(),
                                ReportingEventHelper.ReportingEventPageName.collection.getValue());
                        // CONTENT_ID holds the top-level id, while AUTOPLAY_CONTENT_ID holds the
                        // tapped item's own id, so an episode autoplays inside its series page.
                        i.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), playContent.getContentId());
                        i.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
                        i.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);

                        parentActivity.startActivity(i);
                    }

                    @Override
                    public void onFailure(SpiceException e) {
                        // The error dialog uses the activity's load-error header and a message
                        // built for the details request.
                        String message = parentActivity.getLoadErrorMessage("X.Details");
                        parentActivity.showMessage(parentActivity.getLoadErrorHeader(), message);
                    }

                    @Override
                    public void showLoadingIndicator() {
                        parentActivity.displayBusy(true);

                    }

                    @Override
                    public void hideLoadingIndicator() {
                        parentActivity.displayBusy(false);
                    }
                };

        PlayServicesCatalogManager.getInstance().getContentDetails(parentActivity.getSpiceManager(),
                contentDetailsCalback,
                topContentId);
    }

    /**
     * Builds a movie's rating, runtime and release year joined by single spaces; an episode yields
     * its series name, and any other type an empty string.
     */
    private String getInfo(PlayContent playContent) {
        String info = "";
        switch (playContent.getContentTypeEnum()) {
            case MOVIE:
                info = RatingsUtil.getFormattedRating(playContent.getMpaaRating()) + " " +
                        FormatUtil.getFormattedRunTime(playContent.getRuntime()) + " " +
                        playContent.getReleaseYear();
                break;

            case EPISODE:
                info = playContent.getSeriesName();
                break;
        }
        return info;
    }

    /**
     * Picks a string resource by content type; movies, episodes, both series kinds and seasons
     * each have one, and other types yield an empty string.
     */
    private String getMore(PlayContent playContent) {

        String moreText = "";

        switch (playContent.getContentTypeEnum()) {
            case MOVIE:
                moreText = TextUtils.getString(parentActivity, R.string.collectionsMoreText_Feature);
                break;
            case EPISODE:
                moreText = TextUtils.getString(parentActivity, R.string.collectionsMoreText_Episode);
                break;

            case SERIES:
            case SERIES_WITH_SEASON:
                moreText = TextUtils.getString(parentActivity, R.string.collectionsMoreText_Series);
                break;
            case SEASON:
                moreText = TextUtils.getString(parentActivity, R.string.collectionsMoreText_Season);
                break;
        }
        return moreText;
    }

    /**
     * Clears and copies, so later changes to the caller's list do not reach the adapter until
     * setItems runs again; a null list throws at addAll.
     */
    public void setItems(List<PlayContent> items) {
        this.playContents.clear();
        this.playContents.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playContents.size();
    }

    @Override
    public PlayContent getItem(int position) {
        return playContents.get(position);
    }

    @Override
    public int getPosition(PlayContent playContent) {
        // Uses equals through indexOf and returns -1 when the item is absent.
        return playContents.indexOf(playContent);
    }

}
