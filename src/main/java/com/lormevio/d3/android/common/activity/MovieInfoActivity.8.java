package com.lormevio.d3.android.common.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.program.R;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.Category;
import com.alroto.android.model.Person;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MovieInfoActivity extends BaseActionBarActivity implements
    PlaylistListener,
    PlayListAddRemoveControl.OnPlayListAddRemoveListener,
    PlayListControl.OnControlClickedListener,
    ExtrasView.ExtrasViewListener,
    EpisodeViewListener,
    ClosedCaptionListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource,
    LoginStateListener,
    CastMediaDialogFactory.DialogListener
{
    private ViewGroup episodeListHeader;

    private ListView episodeList;
    private Spinner mSeasonFilter;

    private EpisodeListContainer episodeListContainer = new EpisodeListContainer();
    private PlayContent.OrderComparator episodicComparator;

    private PlayContent mPlayContent;
    private int mEpisodeId;
    private int numColumns;
    private boolean isNormalOrSmallScreen;

    private PlayContent.ReverseOrderComparator reverseOrderComparator;

    /**
     * Spinner entry. toString returns name, so the name is what is displayed; value is the key
     * passed to filterEpisodes.
     */
    class NameValue
    {
        public String name;
        public String value;

        public NameValue(String aName, String aValue)
        {
            name = aName;
            value = aValue;
        }

        public String toString()
        {
            return name;
        }
    }

    /**
     * newSections holds one content id per season, marking where each season starts in
     * episodeList. An id of 0 marks a season that had no items.
     */
    static class EpisodeListContainer
    {
        List<PlayContent> episodeList;
        List<Integer> newSections;
    }

    /**
     * A nonzero mEpisodeId shows a single episode's details instead of the title page. Views are
     * looked up in episodeListHeader when the layout has one, otherwise in the activity.
     */
    private void populateUI()
    {
        if (mEpisodeId != 0)
        {
            populateEpisodeDetails();
        }
        else
        {
            // grab config
            int orientation = getResources().getConfiguration().orientation;
            // Read here because addCell relies on numColumns when the extras are populated below.
            numColumns = getResources().getInteger(R.integer.extras_grid_numcolumns);
            if (episodeListHeader != null)
            {
                if (isNormalOrSmallScreen)
                {
                    final EllipsizedFontAwareTextView fontAwareTextView =
                            (EllipsizedFontAwareTextView) episodeListHeader
                            .findViewById(R.id.txtTitleName);
                    fontAwareTextView.setMaxLines(2);
                }
                setText(episodeListHeader.findViewById(R.id.txtTitleName), mPlayContent.getTitle(),
                    false, false);
                setStudioArtImage(episodeListHeader.findViewById(R.id.imgStudioArt), orientation);
            }
            else
            {
                if (isNormalOrSmallScreen)
                {
                    final EllipsizedFontAwareTextView fontAwareTextView =
                            (EllipsizedFontAwareTextView) findViewById(R.id.txtTitleName);
                    fontAwareTextView.setMaxLines(2);
                }
                if (Providers.isMovieplex())
                {
                    setText(findViewById(R.id.txtTitleName), mPlayContent.getTitle(), true, false);
                }
                else
                {
                    setText(findViewById(R.id.txtTitleName), mPlayContent.getTitle(), false, false);
                }
                setStudioArtImage(findViewById(R.id.imgStudioArt), orientation);
            }
            if (!isNormalOrSmallScreen)
            {
                setKeyArtImage(R.id.imgBoxart, orientation);
            }
            setPosterProgress();
            if (!isNullOrEmpty(mPlayContent.getReleaseYear()))
            {
                // The two non-breaking spaces separate the year from the next field, and they do
                // not collapse or break across lines the way normal spaces can.
                setText(R.id.txtReleaseYear, mPlayContent.getReleaseYear() + "\u00A0\u00A0", false,
                    false);
            }

            if (!isNullOrEmpty(mPlayContent.getMpaaRating()))
            {
                setText(R.id.txtRatingCaption,
                    RatingsUtil.getFormattedRating(mPlayContent.getMpaaRating()) + "\u00A0\u00A0",
                    true, false);
            }
            if (mPlayContent.getRuntime() != 0)
            {
                setText(R.id.txtRuntime,
                    FormatUtil.getFormattedRunTime(mPlayContent.getRuntime()), false, false);
            }

            // HD and closed-caption flags are only shown for non-movie content. The caption flag
            // also reveals its separator.
            if (mPlayContent.getContentTypeEnum() != PlayContent.ContentType.MOVIE)
            {

                if (mPlayContent.isHd())
                {
                    setText(R.id.txtTitleFormat, "", false, false);
                }

                if (mPlayContent.isClosedCaption())
                {
                    setVisibility(R.id.txtSeparator, View.VISIBLE);
                    setText(R.id.txtClosedCaptionFlag,
                        getTxtStr(R.string.closedCaptionIndicator), false, false);
                }

            }

            if (episodeListHeader != null)
            {
                setText(episodeListHeader.findViewById(R.id.txtTitleSynopsis),
                    mPlayContent.getLogLine(), false, true);
            }
            else
            {
                setText(findViewById(R.id.txtTitleSynopsis), mPlayContent.getLogLine(), false, true);
            }

            // populate cast and crew
            ArrayList<Person> actorsList = new ArrayList<Person>();
            Collection<Person> actors = mPlayContent.getActors();
            if (actors != null)
            {
                actorsList.addAll(actors);
            }

            ArrayList<Person> directorsList = new ArrayList<Person>();
            Collection<Person> directors = mPlayContent.getDirectors();
            if (directors != null)
            {
                directorsList.addAll(directors);
            }
            setContributors(R.id.txtTitleDirectedBy, directorsList);
            setContributors(R.id.txtTitleStarring, actorsList, true);

            if (episodeListHeader != null)
            {
                setText(episodeListHeader.findViewById(R.id.txtTitleCopyright),
                    getCopyright(mPlayContent), false, false);
            }
            else
            {
                setText(findViewById(R.id.txtTitleCopyright), getCopyright(mPlayContent), false,
                    false);
            }

            // populate collections
            if (mPlayContent.getStuntCategories() != null
                    && !mPlayContent.getStuntCategories().isEmpty())
            {
                Iterator<Category> stuntCategories =
                        mPlayContent.getStuntCategories().iterator();
                Category collectionCategory = stuntCategories.next();
                String collectionCategoryName = collectionCategory.getName();
                // Because trim runs after lowercasing, the test is endsWith("collection"), with no
                // leading space. "Bond" becomes "Bond Collection", while "Classic collection" is
                // left as is. Only the first stunt category is used.
                if (!collectionCategoryName.toLowerCase().trim()
                        .endsWith(" Collection".toLowerCase().trim()))
                {
                    collectionCategoryName = collectionCategoryName + " Collection";
                }
                SpannableString collectionName = new SpannableString(collectionCategoryName);
                if (Providers.isEncore())
                {
                    collectionName.setSpan(new UnderlineSpan(), 0, collectionName.length(), 0);
                }

                if (!isNormalOrSmallScreen)
                {
                    setButtonText(R.id.btnCollection, collectionName);
                }
                else
                {
                    setText(R.id.collection, collectionName, false, false);
                }
            }

            // The season spinner must be filled before its selection is read below. With no items
            // the filter stays "All".
            if (isSeries())
            {
                populateSeasonsFilter();
            }

            if (isSeries())
            {
                String filter = "All";
                if (mSeasonFilter != null && mSeasonFilter.getCount() > 0)
                {
                    // The spinner holds NameValue items, and the filter key is the value, not the
                    // displayed name.
                    filter = ((NameValue) mSeasonFilter.getSelectedItem()).value;
                }
                episodeListContainer = filterEpisodes(filter);
                populateEpisodes(episodeListContainer.episodeList, episodeListContainer.newSections);
            }

            // populate Extras
            TableLayout tableLayout = (TableLayout) findViewById(R.id.extrasTable);
            if (tableLayout != null)
            {
                populateExtras(tableLayout,
                    mPlayContent.getPreviewsList(), mPlayContent.getBonusMaterialsList());
                // The extras section is hidden when neither previews nor bonus materials produced
                // a cell.
                hideExtrasSection(tableLayout.getChildCount() == 0);
            }
        }

    }

    /**
     * Builds the episode list for the given filter. A null or "All" filter keeps every season; any
     * other value must equal a season's order as a decimal string, e.g. "2". The shared
     * episodeListContainer is reused and returned, so its old lists are replaced, not merged. A
     * null or empty child list gives two empty lists.
     */
    private EpisodeListContainer filterEpisodes(String filter)
    {
        if (episodeListContainer == null)
        {
            episodeListContainer = new EpisodeListContainer();
        }

        List<PlayContent> seasonsList = mPlayContent.getChildContentList();
        List<PlayContent> episodeList = new ArrayList<PlayContent>();
        List<Integer> newSection = new ArrayList<Integer>();

        boolean noFilter;
        if (filter == null || "All".equals(filter))
        {
            noFilter = true;
        }
        else
        {
            noFilter = false;
        }

        if (seasonsList != null && !seasonsList.isEmpty())
        {
            // Only the first child's type is checked. If it is a SEASON, every child is treated as
            // a season. Otherwise the children are the episodes themselves.
            if (seasonsList.get(0).getContentTypeEnum() == PlayContent.ContentType.SEASON)
            {
                // The list returned by getChildContentList is sorted in place by the reverse
                // comparator and then walked from last to first. Seasons are therefore visited in
                // the opposite of that comparator's order.
                Collections.sort(seasonsList, reverseOrderComparator);
                for (int i = seasonsList.size() - 1; i >= 0; i--)
                {
                    PlayContent season = seasonsList.get(i);
                    if (noFilter || filter.equals(String.valueOf(season.getOrder())))
                    {
                        addEpisodeContent(episodeList, newSection, season);
                    }
                }
            }
            else
            {
                // With no seasons, episodeList becomes the same list object as the child list, and
                // newSection stays empty.
                Collections.sort(seasonsList, episodicComparator);
                episodeList = seasonsList;
            }
        }
        episodeListContainer.episodeList = episodeList;
        episodeListContainer.newSections = newSection;
        return episodeListContainer;
    }

    /**
     * Appends a season's episodes and then its bonus items, each sorted in place by
     * episodicComparator. It always adds exactly one entry to newSection per season: the content
     * id of the first episode, else of the first bonus item, else 0. For example, episodes [101,
     * 102] and bonus [900] add 101; no episodes and bonus [900] add 900.
     */
    private List<PlayContent> addEpisodeContent(List<PlayContent> episodeList,
            List<Integer> newSection, PlayContent season)
    {
        // content id of the first item of the new season
        int newSeasonIndex = 0;
        // add episodes in order
        List<PlayContent> episodesInSeason = season.getChildContentList();
        if (episodesInSeason != null && !episodesInSeason.isEmpty())
        {
            Collections.sort(episodesInSeason, episodicComparator);
            episodeList.addAll(episodesInSeason);
            newSeasonIndex = episodesInSeason.get(0).getContentId();
        }
        // add bonus materials next
        List<PlayContent> bonusInSeason = season.getBonusMaterialsList();
        if (bonusInSeason != null && !bonusInSeason.isEmpty())
        {
            Collections.sort(bonusInSeason, episodicComparator);
            episodeList.addAll(bonusInSeason);
            if (newSeasonIndex == 0)
            {
                newSeasonIndex = bonusInSeason.get(0).getContentId();
            }
        }
        newSection.add(newSeasonIndex);
        return episodeList;
    }

    /**
     * Strips the series name from the start of the title. If a colon follows the name, the text
     * after that colon is kept; otherwise the text after the name is kept. Both are trimmed.
     * "Show: Pilot" and "Show Pilot" both give "Pilot" for series "Show". A null title gives "".
     */
    private String getFilteredEpisodeTitle(PlayContent playContent)
    {
        String title;
        if (playContent.getTitle() == null)
        {
            title = "";
        }
        else
        {
            title = playContent.getTitle();
        }
        String seriesName = playContent.getSeriesName();
        if (seriesName != null && title.startsWith(seriesName))
        {
            int seriesNameLen = seriesName.length();
            int indexOfDelim = title.indexOf(":", seriesNameLen);
            if (indexOfDelim != -1)
            {
                title = title.substring(indexOfDelim + 1).trim();
            }
            else
            {
                title = title.substring(seriesNameLen).trim();
            }
        }
        return title;
    }

    private void populateEpisodeDetails()
    {
        setText(R.id.txtEpisodeTitle, getFilteredEpisodeTitle(mPlayContent), false,
            false);
        if (mPlayContent.getSeasonNumber() > 0)
        {
            setText(R.id.txtSeasonTitle,
                getTxtStr(R.string.seriesInfoSeasonLbl) + " " + mPlayContent.getSeasonNumber(),
                false, false);
        }
        else
        {
            setVisibility(R.id.txtSeasonTitle, View.GONE);
        }
        setText(R.id.txtEpisodeNumber, String.valueOf(mPlayContent.getOrder()), false, false);
        setText(R.id.txtYear, mPlayContent.getReleaseYear(), false, false);
        setText(R.id.txtRuntime, FormatUtil.getFormattedRunTime(mPlayContent.getRuntime()),
            false, false);
        if (episodeListHeader != null)
        {
            setText(episodeListHeader.findViewById(R.id.txtTitleName),
                mPlayContent.getSeriesName(), false, false);
            setText(episodeListHeader.findViewById(R.id.txtTitleSynopsis),
                mPlayContent.getLogLine(), false, true);
            // When the log line contains an apostrophe followed by a space, everything up to and
            // including it is dropped. If the rest contains "Ep" and "- ", only the text after the
            // last "- " is kept. For example, "X' Ep 2 - The plot." becomes "Ep 2 - The plot." and
            // then "The plot.".
            if (((TextView) findViewById(R.id.txtTitleSynopsis)).getText().toString()
                    .indexOf("\' ") != -1)
            {
                setText(
                    episodeListHeader.findViewById(R.id.txtTitleSynopsis),
                    mPlayContent
                            .getLogLine()
                            .substring(
                                mPlayContent.getLogLine().indexOf("\' ") + 2,
                                mPlayContent.getLogLine().length()).trim(), false, true);
                if (((TextView) findViewById(R.id.txtTitleSynopsis)).getText().toString()
                        .indexOf("Ep") != -1
                        && ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                .toString().lastIndexOf("- ") != -1)
                {
                    setText(
                        findViewById(R.id.txtTitleSynopsis),
                        ((TextView) findViewById(R.id.txtTitleSynopsis))
                                .getText()
                                .toString()
                                .substring(
                                    ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                            .toString().lastIndexOf("- ") + 2,
                                    ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                            .toString().length()), false, true);
                }
            }
            else
            {
                setText(episodeListHeader.findViewById(R.id.txtTitleSynopsis),
                    mPlayContent.getLogLine(), false, true);
            }
            setText(episodeListHeader.findViewById(R.id.txtTitleCopyright),
                mPlayContent.getStudio(), false, false);
        }
        else
        {
            setText(findViewById(R.id.txtTitleName), mPlayContent.getSeriesName(), false,
                false);
            setText(findViewById(R.id.txtTitleSynopsis), mPlayContent.getLogLine(), false,
                true);
            // Same log-line trimming as the header branch: drop through the apostrophe and space,
            // then keep what follows the last "- " when "Ep" is present.
            if (((TextView) findViewById(R.id.txtTitleSynopsis)).getText().toString()
                    .indexOf("\' ") != -1)
            {
                setText(
                    findViewById(R.id.txtTitleSynopsis),
                    mPlayContent
                            .getLogLine()
                            .substring(
                                mPlayContent.getLogLine().indexOf("\' ") + 2,
                                mPlayContent.getLogLine().length()).trim(), false, true);
                if (((TextView) findViewById(R.id.txtTitleSynopsis)).getText().toString()
                        .indexOf("Ep") != -1
                        && ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                .toString().lastIndexOf("- ") != -1)
                {
                    setText(
                        findViewById(R.id.txtTitleSynopsis),
                        ((TextView) findViewById(R.id.txtTitleSynopsis))
                                .getText()
                                .toString()
                                .substring(
                                    ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                            .toString().lastIndexOf("- ") + 2,
                                    ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                            .toString().length()), false, true);
                }
            }
            else
            {
                setText(findViewById(R.id.txtTitleSynopsis), mPlayContent.getLogLine(),
                    false, true);
            }
            setText(findViewById(R.id.txtTitleCopyright), getCopyright(mPlayContent), false,
                false);
        }
        // The rating is written both to the title caption and to the episode rating field.
        setText(R.id.txtRatingCaption,
            RatingsUtil.getFormattedRating(mPlayContent.getMpaaRating()), true, false);
        setText(R.id.txtEpisodeRating,
            RatingsUtil.getFormattedRating(mPlayContent.getMpaaRating()), true, false);
        Collection<Person> actorsList = mPlayContent.getActors();
        Collection<Person> directorsList = mPlayContent.getDirectors();
        setContributors(-1, directorsList, false);
        setContributors(-1, actorsList, true);
        trySetMainImageSash(false);
    }

    /**
     * A forced logout is treated as logged out without asking the application. The sash is shown
     * only when logged out, the content is free and banners are enabled. When logged out and the
     * content is not free, the sash's visibility is left as it was. Exceptions are swallowed, so a
     * missing or mistyped view only skips the sash.
     */
    private void trySetMainImageSash(boolean isForcedLogout)
    {
        boolean loggedIn = isForcedLogout ? false :
            ((ApplicationHelper) getApplication()).isLogin();

        if (mPlayContent != null)
        {
            boolean isFreeContent = mPlayContent.isFree();
            try
            {
                ImageView sash = (ImageView) findViewById(R.id.freeSash);
                if (sash != null)
                {
                    if (loggedIn)
                    {
                        sash.setVisibility(View.GONE);
                    }
                    else if (isFreeContent &&
                            !AppConfig.getInstance().isDisableBanners())
                    {
                        sash.setVisibility(View.VISIBLE);
                        // The sash is a square of half the key-art height. For example, 300 px
                        // gives 150 x 150.
                        int sashHeight = (int) getResources()
                                .getDimension(R.dimen.movie_key_art_height);
                        sashHeight = sashHeight / 2;
                        MovieInfoActivity.setImageViewSize(sash, sashHeight, sashHeight);
                    }
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Previews come first and never show the free sash. A bonus item shows it only when logged
     * out, banners are enabled and the item is free.
     */
    private void populateExtras(final TableLayout viewParent,
            Collection<PlayContent> previews, Collection<PlayContent> bonusMaterials)
    {
        if (previews != null && !previews.isEmpty())
        {
            for (PlayContent preview : previews)
            {
                ExtrasView extrasView = new ExtrasView(this);
                extrasView.setDetails(preview);
                extrasView.setListener(this);
                extrasView.showFreeSash(false);
                addCell(viewParent, extrasView);
            }
        }

        if (bonusMaterials != null && !bonusMaterials.isEmpty())
        {
            for (PlayContent bonusMaterial : bonusMaterials)
            {
                ExtrasView extrasView = new ExtrasView(this);
                extrasView.setDetails(bonusMaterial);
                extrasView.setListener(this);
                extrasView.showFreeSash(
                    !((ApplicationHelper) getApplication()).isLogin() &&
                            !AppConfig.getInstance().isDisableBanners() &&
                            bonusMaterial.isFree());
                addCell(viewParent, extrasView);
            }
        }
    }

    /**
     * After a header or footer view is added, ListView wraps its adapter in HeaderViewListAdapter,
     * so the EpisodeAdapter must be unwrapped. This returns null when there is no list view.
     */
    private EpisodeAdapter getEpisodeAdapter()
    {
        if (episodeList != null)
        {
            return episodeList.getHeaderViewsCount() > 0
                    || episodeList.getFooterViewsCount() > 0
                    ? (EpisodeAdapter) ((HeaderViewListAdapter) episodeList.getAdapter())
                            .getWrappedAdapter()
                    : (EpisodeAdapter) episodeList.getAdapter();
        }
        else
        {
            return null;
        }
    }

    private void populateEpisodes(List<PlayContent> episodes, List<Integer> newSections)
    {
        EpisodeAdapter episodeAdapter = getEpisodeAdapter();
        if (episodeAdapter != null)
        {
            // Section ids are set before the items are replaced, and the adapter is notified once
            // after all adds.
            episodeAdapter.setNewSection(newSections);
            episodeAdapter.clear();
            for (PlayContent episode : episodes)
            {
                episodeAdapter.add(episode);
            }
            episodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the last row until it holds numColumns cells, then starts a new row. With 3 columns, 7
     * cells give rows of 3, 3 and 1. On an empty table getChildAt(-1) returns null, which starts
     * the first row. numColumns must be set before this runs.
     */
    private void addCell(final TableLayout table, final View extrasView)
    {
        TableRow tableRow = (TableRow) table.getChildAt(table.getChildCount() - 1);
        if (tableRow == null || tableRow.getChildCount() == numColumns)
        {
            tableRow = new TableRow(this);
            table.addView(tableRow);
        }

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row's layout params, with a 5 dp bottom margin, are reset on every added cell.
        layoutParams.setMargins(0, 0, 0, getDipInPixels(5));

        tableRow.setLayoutParams(layoutParams);
        tableRow.addView(extrasView);
    }

    private void hideExtrasSection(boolean hidden)
    {
        setVisibility(R.id.divider, hidden ? View.GONE : View.VISIBLE);
        setVisibility(R.id.lblExtra, hidden ? View.GONE : View.VISIBLE);
        setVisibility(R.id.extrasTable, !hidden ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts dp to pixels, truncating. For example, 5 dp at density 2.0 gives 10 px.
     */
    private int getDipInPixels(final int dip)
    {
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            getResources().getDisplayMetrics());
    }

    /**
     * A whitespace-only string counts as non-empty.
     */
    private boolean isNullOrEmpty(final String string)
    {
        return ((string == null) || ("".equals(string)));
    }

    /**
     * Returns the real display height minus the usable height, for example 1920 - 1776 = 144. It
     * returns 0 when the real height is not larger, or below SDK 16.
     */
    @SuppressLint("NewApi")
    private int getSoftbuttonsbarHeight()
    {
        // difference between the real and the usable display height
        if (Build.VERSION.SDK_INT >= 16)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
            {
                return realHeight - usableHeight;
            }
            else
            {
                return 0;
            }
        }
        return 0;
    }

}
