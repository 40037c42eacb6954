/*
 * Shows a full-screen grid of the titles in one category, named by the CATEGORY extra, with a
 * slide-up info panel for the tile the user selects. Each onStart sends a contributor collection
 * request. The handler passes a non-empty result to populateUI, which builds contentList (and, for
 * series, the Section table), then finds views, wires listeners and sets a new adapter on the
 * grid. The adapter's getView maps grid positions to contentList indices and keeps the selected
 * view in step with selectedFeaturedItemID. Play opens MovieInfoActivity with autoplay, or goes
 * through WizardActivity first when the user is logged out and the title is not free.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormevio.d3.android.common.components.MovieInfoOverlay;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContent.ContentType;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.ContributorCollectionListener;
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener for both its grid tiles and the info overlay, so selection, play, details
 * and close all arrive here and share selectedFeaturedItem.
 */
public class FeaturedInfoPanelActivity extends BaseActionBarActivity implements FeaturedItem.FeaturedItemListener, MovieInfoOverlay.MovieInfoOverlayListener
{
    /*************************************************************************************************************
     * Constants                                                                                                 *
     *************************************************************************************************************/

    public static final String CATEGORY = "CATEGORY";
    /**
     * Intent extra holding the content id of a title to move near the top of a movie list; it is
     * read with a default of 0.
     */
    public static final String PROMOTED_ITEM_CONTENT_ID = "PROMOTED_ITEM";
    private static final String CUSTOM_620x310 = "620x310";

    /*************************************************************************************************************
     * Members                                                                                            *
     *************************************************************************************************************/

    private String                       category                = null;
    private TextView                     mHeading;
    private GridView                     mFeaturedOverlayGrid;
    private ImageButton                  mCloseBtn;
    /**
     * Items the adapter binds, in display order; for series it holds each season's episodes
     * followed by its bonus items, with seasons in reverse order.
     */
    private List<PlayContent>            contentList             = new ArrayList<PlayContent>();
    /**
     * True while the info panel is shown; showInfoPanel sets it, the overlay close clears it, and
     * onResume shows the panel again when it is set.
     */
    private boolean                      isInfoExpanded;
    private final String                 IS_INFO_EXPANDED        = "IS_INFO_EXPANDED";
    private MovieInfoOverlay             mInfoPanelOverlay;
    private ArrayAdapter<PlayContent>    mAdapter;
    private boolean                      isEpisodic              = false;
    private List<PlayContent>            playContentList;
    /**
     * One entry per season in the series grid, in the same order the seasons are placed in
     * contentList; empty when the series children are not seasons.
     */
    private Section[]                    sections;
    private List<PlayContent>            seasonList;
    private FeaturedItem                 selectedFeaturedItem;
    /**
     * For series this is the adapter count; once the season layout is built it is the grid size
     * including filler spots, not the episode count read from the data.
     */
    protected int                        totalEpisodeCount;
    String contentID;
    private boolean                      isUserLoggedIn          = false;
    /**
     * First visible grid position, written to saved state and read back on recreation so createUI
     * can scroll back to it.
     */
    private int                          mFirstGridPosition      = 0;
    private int                          mFeaturedGridPosition   = 0;
    /**
     * Content id of the selected tile, 0 when nothing is selected; getView compares each bound
     * item against it to restore the selected look on recycled views.
     */
    private int selectedFeaturedItemID;
    private Animation slideFromBottom, slideToBottom;
    private int promotedContentID;

    /**
     * The number of columns in the grid view as defined in xml
     */
    private int NUM_COLS;

    /*************************************************************************************************************
     * Core Android Methods
     *************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Login state is captured at creation so onResume can tell whether it changed while the
        // screen was away.
        isUserLoggedIn = ((ApplicationHelper) getApplication()).isLogin();

        super.onCreate(savedInstanceState);

        FeaturedInfoPanelReporting.init(TAG, this);

        // Enter animation; finish applies the matching exit pair.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.shrink);

        category = getIntent().getStringExtra(CATEGORY);
        promotedContentID = getIntent().getIntExtra(PROMOTED_ITEM_CONTENT_ID, 0);

        // Without a category there is nothing to request, so the app restarts from the splash
        // screen; returning here skips layout inflation and action bar setup.
        if (category == null)
        {
            AppLogger.d(TAG, "Category is null, cannot start this activity , starting SplashScreen");
            Intent splashScreenActivityIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            startActivity(splashScreenActivityIntent);
            finish();
            return;
        }
        // Column count comes from resources so the season padding computed in populateUI matches
        // the grid layout.
        this.NUM_COLS = getResources().getInteger(R.integer.featured_info_grid_numcolumns);

        this.slideFromBottom = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_bottom);
        this.slideToBottom = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_out_bottom);

        super.setContentView(R.layout.activity_featured_info_panel);

        createMiniControllerPlaceHolder();

        FeaturedInfoPanelReporting.getInstance().reportViewed(category);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mFeaturedGridPosition = bundle.getInt("firstGridPosition");
        }

        // A saved first visible position is applied later by tryScrollGridView, once the grid view
        // has been found.
        if (savedInstanceState != null)
        {
            //restore the vars
            mFirstGridPosition = savedInstanceState.getInt("firstGridPosition");
        }

        this.addCastMiniController();
        this.displayMediaRouteButton(null);
        super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId())
        {
        // The action bar up arrow is treated the same as the back key and the close button.
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void setupComponents()
    {

    }

    @Override
    protected void afterUpgradeCheck()
    {

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The request is sent on every start, so returning to the screen reloads the list;
        // ContributorCollectionHandler calls populateUI with the result on success.
        new ContributorCollectionListener(new ContributorCollectionHandler(this)).submitContributorCollectionRequest(category);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Redraws the tiles only if login state changed, because the free sash in getView depends
        // on the user being logged out.
        tryRefreshDataForSashUpdate(false);

        // Brings back a panel that was open before the activity was paused.
        if (isInfoExpanded)
        {
            mInfoPanelOverlay.setVisibility(View.VISIBLE);
            mInfoPanelOverlay.showResume(false);
        }
    }

    /**
     * With isForceUpdate true the adapter is always notified; otherwise only when login state
     * differs from the remembered value, which is then updated. Nothing is redrawn before
     * populateUI has set mAdapter, and any exception raised here is caught and dropped.
     */
    private void tryRefreshDataForSashUpdate(boolean isForceUpdate)
    {
        try
        {
            if (isForceUpdate)
            {
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                if (isUserLoggedIn != ((ApplicationHelper) getApplication()).isLogin())
                {
                    isUserLoggedIn = ((ApplicationHelper) getApplication()).isLogin();

                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        catch (Exception e)
        {

        }

    }

    private void createUI()
    {
        // find views
        mHeading = (TextView) findViewById(R.id.heading);
        mFeaturedOverlayGrid = (GridView) findViewById(R.id.featuredOverlayGrid);
        mCloseBtn = (ImageButton) findViewById(R.id.btnClose);
        mInfoPanelOverlay = (MovieInfoOverlay) findViewById(R.id.FeaturedInfoPanel);

        if (mHeading != null)
        {
            mHeading.setText(category);
        }

        // Restores the scroll position saved before recreation; position 0 needs no scroll and is
        // skipped.
        tryScrollGridView();
    }

    /**
     * Runs each time a non-empty collection arrives. The first item's type decides the layout:
     * anything other than MOVIE is treated as a series, and its children are read from that first
     * item only. A movie list is shown as delivered, apart from the promoted item. Views,
     * listeners and a new adapter are set up after the list is built.
     */
    private void populateUI(List<PlayContent> playContents)
    {
        playContentList = playContents;

        if (playContentList != null && !playContentList.isEmpty())
        {
            isEpisodic = playContentList.get(0).getContentTypeEnum() != ContentType.MOVIE;

            if (isEpisodic)
            {
                // start from an empty list so a repeated request does not duplicate the items
                contentList = new ArrayList<PlayContent>();

                totalEpisodeCount = playContentList.get(0).getEpisodeCount();
                AppLogger.i(TAG, "total Episode count from data is " + " " + totalEpisodeCount);

                seasonList = playContentList.get(0).getChildContent() != null ? new ArrayList<PlayContent>(playContentList.get(0).getChildContent()) : null;
                if (seasonList != null && !seasonList.isEmpty())
                {
                    // children are seasons: collect episodes and bonus materials of each season
                    if (seasonList.get(0).getContentTypeEnum() == ContentType.SEASON)
                    {
                        // Seasons are walked from last to first, so the last season in the data
                        // appears at the top of the grid. Each season's episodes are sorted with
                        // OrderComparator, and its non-null bonus items follow them.
                        for (int s = seasonList.size() - 1; s > -1; s--)
                        {
                            PlayContent season = seasonList.get(s);
                            if (season != null)
                            {
                                if (season.getChildContent() != null)
                                {
                                    List<PlayContent> episodesInSeason = new ArrayList<PlayContent>(season.getChildContent());
                                    if (episodesInSeason != null && !episodesInSeason.isEmpty())
                                    {
                                        Collections.sort(episodesInSeason, new PlayContent.OrderComparator());
                                        contentList.addAll(episodesInSeason);
                                    }

                                }
                                if (season.getBonusMaterials() != null)
                                {
                                    ArrayList<PlayContent> bonusInSeason = new ArrayList<PlayContent>(season.getBonusMaterials());
                                    if (bonusInSeason != null && !bonusInSeason.isEmpty())
                                    {
                                        for (PlayContent bonus : bonusInSeason)
                                        {
                                            if (bonus != null)
                                            {
                                                contentList.add(bonus);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Each season gets a Section whose items start on a new grid row. Filler
                        // spots pad a season's last row up to NUM_COLS, and cursorCorrection
                        // counts the fillers before that section. Example with NUM_COLS 4 and
                        // seasons of 6 then 3 items: first section 0 to 5, correction 0, fillers
                        // at 6 and 7; second section 8 to 10, correction 2, filler at 11;
                        // totalEpisodeCount becomes 12.
                        sections = new Section[seasonList.size()];
                        int gridItemCount = 0;
                        int curCorrection = 0;
                        for (int i = 0; i < seasonList.size(); i++)
                        {
							// Uses the same reversed order as the loop above, so sections[i] lines
							// up with the i-th block of contentList.
							PlayContent season = seasonList.get(seasonList.size() - i - 1);
                            if (season != null)
                            {
                                int epCnt = (season.getChildContent() != null ? season.getChildContent().size() : 0);
								int bnsCnt = (season.getBonusMaterials() != null ? season.getBonusMaterials().size() : 0);
                                int episodesInSection = epCnt + bnsCnt;
                                int startPos = gridItemCount;
                                int endPos = startPos + (episodesInSection - 1);
                                Section section = new Section(startPos, endPos, curCorrection);
                                sections[i] = section;
                                // Spots needed to fill the last row: 6 items on 4 columns leave a
                                // remainder of 2, so 2 fillers; an exact multiple of NUM_COLS
                                // needs none.
                                int residualSpots = episodesInSection % NUM_COLS;
                                residualSpots = (residualSpots == 0 ? 0 : NUM_COLS - residualSpots);

                                gridItemCount += episodesInSection + residualSpots;
                                curCorrection += residualSpots;
                            }
                        }
                    totalEpisodeCount = gridItemCount;
                    AppLogger.i(TAG, "total number of grids is " + totalEpisodeCount);
                    }
                    else
                    {
                        // Children that are not seasons are shown as a flat list with no sections,
                        // so getCount falls back to contentList.size() and getView uses positions
                        // as indices.
                        sections = new Section[0];
                        contentList.addAll(seasonList);
                        totalEpisodeCount = contentList.size();
                    }

                }
            }
            else
            {
                // A movie list is used as delivered, and the promoted item is moved near the top
                // if its id is found. When more than one item matches, the last match is the one
                // moved.
                contentList = playContents;

                // Check for featured content item that needs to move to the top
                PlayContent firstPlaycontent = null;
                for (PlayContent playContent : contentList)
                {
                    if (playContent.getContentId() == promotedContentID)
                        firstPlaycontent = playContent;
                }

                if (firstPlaycontent != null)
                {
                    // Remove the item from where it is in the list, then place it in the position I want
                    contentList.remove(firstPlaycontent);

                    // In landscape the promoted item goes to the second slot, in portrait to the
                    // first. Example: [A, B, C] with C promoted becomes [A, C, B] in landscape and
                    // [C, A, B] in portrait; min keeps the index valid when C was the only item.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        contentList.add(Math.min(1, contentList.size()), firstPlaycontent);
                        else
                    contentList.add(0, firstPlaycontent);
                }
            }

        }

        createUI();
        setupListeners();

        // A new adapter replaces any previous one each time data arrives.
        mAdapter = this.createArrayAdapter();
        mFeaturedOverlayGrid.setAdapter(mAdapter);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);

        if(savedInstanceState != null)
        {
            if(mFeaturedOverlayGrid != null)
            {
                // Saved only once the grid exists; without it the key is absent and restoring
                // reads 0.
                mFirstGridPosition = mFeaturedOverlayGrid.getFirstVisiblePosition();
                savedInstanceState.putInt("firstGridPosition", mFirstGridPosition);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState != null)
        {
            //restore any vars saved
            mFirstGridPosition = savedInstanceState.getInt("firstGridPosition");
        }

    }

    private void tryScrollGridView()
    {
        if (mFeaturedOverlayGrid != null)
        {
            if (mFirstGridPosition != 0)
                mFeaturedOverlayGrid.setSelection(mFirstGridPosition);
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // The exit animation runs on every finish, including the redirect to the splash screen
        // from onCreate.
        overridePendingTransition(R.anim.grow, R.anim.slide_out_bottom);
    }

    private ArrayAdapter<PlayContent> createArrayAdapter()
    {
        // The layout and text view ids passed here are not used to build rows, because getView
        // always returns a FeaturedItem without calling the base implementation.
        return new ArrayAdapter<PlayContent>(this, R.layout.activity_featured_info_panel, R.id.heading)
        {
            @Override
            public int getCount()
            {
                // Series with sections count filler spots too, so the grid holds whole rows for
                // each season.
                if (isEpisodic && sections != null && sections.length > 0)
                    return totalEpisodeCount;
                return contentList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // In the episodic grid, positions include filler spots; map them to item indices.
                int itemIndex = position;
                if (isEpisodic)
                {
                    Section itemSection = findClosestSectionFor(position);
                    // A position inside a section maps back by subtracting the fillers before it;
                    // a filler maps to the section's last item so it has data to bind. With the
                    // example from populateUI, position 9 gives 9 minus 2, which is 7, and filler
                    // 6 gives 5 minus 0, which is 5.
                    if (itemSection != null)
                        itemIndex = itemSection.contains(position) ? position - itemSection.cursorCorrection : itemSection.endPos - itemSection.cursorCorrection;
                }

                boolean showFreeSash = false;
                // The free sash appears only for logged-out users, only when banners are enabled,
                // and only on free items; onResume refreshes the grid when login state changes.
                if (!((ApplicationHelper) getApplication()).isLogin() && !AppConfig.getInstance().isDisableBanners() && contentList.get(itemIndex).isFree())
                {
                    showFreeSash = true;
                }

                // Recycled views are reused; a new FeaturedItem is built only when none is
                // offered.
                if (convertView == null)
                {
                    convertView = new FeaturedItem(FeaturedInfoPanelActivity.this, mFeaturedOverlayGrid, FeaturedInfoPanelActivity.this, contentList.get(itemIndex), false, showFreeSash);
                }

                // A reused selected view keeps its content for the overlay in a copy of its own.
                if (convertView == selectedFeaturedItem && selectedFeaturedItemID != contentList.get(itemIndex).getContentId())
                    selectedFeaturedItem = new FeaturedItem(FeaturedInfoPanelActivity.this, mFeaturedOverlayGrid, FeaturedInfoPanelActivity.this, selectedFeaturedItem.playcontent, false, false);

                ((FeaturedItem) convertView).setData(contentList.get(itemIndex), false, showFreeSash);
                ((FeaturedItem) convertView).setSelected(false);

                // Selection follows the content id rather than the view, so whichever recycled
                // view now shows the selected title is highlighted and becomes
                // selectedFeaturedItem.
                if (selectedFeaturedItemID == contentList.get(itemIndex).getContentId())
                {
                    ((FeaturedItem) convertView).setSelected(true);
                    selectedFeaturedItem = (FeaturedItem) convertView;
                }

                if (isEpisodic)
                {
                    Section section = findClosestSectionFor(position);

                    if (section != null)
                    {
                        // Fillers are hidden with GONE. The season's first row shows the season
                        // strip; only the section's first position keeps its header, and the other
                        // tiles in that row call clearHeader.
                        boolean isFiller = !section.contains(position);
                        boolean isHeader = section.isHeader(position);
                        boolean isHeaderRow = section.isHeaderRow(position);
                        int adjustedPosition = isFiller ? section.endPos - section.cursorCorrection : position - section.cursorCorrection;

                        convertView.setVisibility(isFiller ? View.GONE : View.VISIBLE);
                        ((FeaturedItem) convertView).showSeason(isHeader || isHeaderRow ? true : false);

                        if (isHeaderRow && !isHeader)
                        {
                            ((FeaturedItem) convertView).clearHeader();
                        }
                    }
                }

                return convertView;
            }
        };
    }

    /**
     * Returns the section holding position, or for a filler spot the last section starting before
     * it; it returns null when sections is empty or position lies before the first section.
     * Sections are in ascending start order, so the scan stops at the first one starting past
     * position.
     */
    private Section findClosestSectionFor(int position)
    {
        Section prevSection = null;
        for (Section section : sections)
        {
            if (section.startPos > position)
                break;

            if (section.contains(position))
            {
                prevSection = section;
                break;
            }

            prevSection = section;
        }
        return prevSection;
    }

    private void setupListeners()
    {
        mCloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Details, play and close clicks on the overlay come back to this activity.
        mInfoPanelOverlay.setListener(this);
    }

    /*************************************************************************************************************
     * FeaturedItem Listeners
     *************************************************************************************************************/

    @Override
    public void onFeaturedItemPlay(FeaturedItem featuredItem)
    {
        launchMediaPlayer(featuredItem);
    }

    @Override
    public void onFeaturedItemSelect(FeaturedItem featuredItem)
    {

        // Only one tile stays highlighted; the previous one is cleared unless the same tile was
        // tapped again.
        if (selectedFeaturedItem != null)
        {
            if (selectedFeaturedItem != featuredItem)
                selectedFeaturedItem.setSelected(false);
        }
        featuredItem.setSelected(true);

        selectedFeaturedItem = featuredItem;
        // The id is stored so getView can restore the highlight after scrolling recycles views.
        selectedFeaturedItemID = selectedFeaturedItem.playcontent.getContentId();

        AppLogger.d(TAG, "TITLE IS : " + selectedFeaturedItem.title);
        FeaturedInfoPanelReporting.getInstance().reportTitleInspected(featuredItem);

        showInfoPanel(featuredItem, true);
        // Runs after showInfoPanel, so the grid padding for the panel is already set when
        // scrolling starts.
        scrollGridToPosition(featuredItem);
    }

    /**
     * Scrolls the grid so a tapped tile is not hidden. If the tile's bottom reaches the panel's
     * top, it scrolls down by the overlap plus one tile height; if the tile starts above the grid,
     * it scrolls up by that amount. Example: top 500, height 200 and panel top 600 give a scroll
     * of 700 minus 600 plus 200, which is 300 pixels, over 3000 ms.
     */
    private void scrollGridToPosition(View featuredItem)
    {
        // the scroll position of the view is relative to the grid list
        int top = featuredItem.getTop();
        int bottom = featuredItem.getTop() + featuredItem.getHeight();

        if (bottom >= mInfoPanelOverlay.getTop())
            this.mFeaturedOverlayGrid.smoothScrollBy(bottom - mInfoPanelOverlay.getTop() + featuredItem.getHeight(), 3000);
        else if (top < 0)
            mFeaturedOverlayGrid.smoothScrollBy(top, 3000);
    }

    /**
     * Always loads the tile's content into the panel. Only the first call after a close pads the
     * grid's bottom by the panel height minus 6 pixels and shows the panel; the padding lets the
     * last rows scroll above it.
     */
    public void showInfoPanel(FeaturedItem featuredItem, boolean animate)
    {
        mInfoPanelOverlay.setMovieInfo(featuredItem.playcontent, false);

        if (!isInfoExpanded)
        {
            mFeaturedOverlayGrid.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.featured_info_panel_height) - 6);
            if (animate)
                mInfoPanelOverlay.startAnimation(slideFromBottom);
            mInfoPanelOverlay.setVisibility(View.VISIBLE);
            isInfoExpanded = true;
        }
    }

    /**
     * Logged-out users reach paid titles only through WizardActivity, which returns the content id
     * on success; every other case plays at once.
     */
    private void launchMediaPlayer(FeaturedItem featuredItem)
    {
        if (!((ApplicationHelper) getApplication()).isLogin() && !featuredItem.playcontent.isFree())
        {
            FeaturedInfoPanelReporting.getInstance().reportPlayInitiated(featuredItem);

            // not logged in and content is not free: go through the wizard first
            Intent intent = new Intent(this, WizardActivity.class);
            // The wizard gets the item's content id, and returns it for playback in
            // onActivityResult.
            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), featuredItem.playcontent.getContentId());
            // The result arrives in onActivityResult, which checks the result code but not this
            // request code.
            startActivityForResult(intent, 1);

        }
        else
        {
            startPlayback(featuredItem.playcontent.getContentId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLogger.println(TAG + " in onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // Playback continues only on a login success result that carries a non-zero content id;
        // any other result leaves the user on the grid.
        if (resultCode == WizardActivity.RESULT_LOGIN_SUCCESS)
        {
            if (data != null)
            {
                int contentId = data.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0);

                if (contentId != 0)
                {
                    startPlayback(contentId);
                }
            }
        }
    }

    /**
     * Opens MovieInfoActivity with autoplay of this one item. Episodes, bonus items and previews
     * open the info page of their top content id while still autoplaying their own id. The lookup
     * result is used without a null check, so the id must be known to AppConfig.
     */
    private void startPlayback(int contentId)
    {
        final PlayContent playContent = AppConfig.getInstance().getPlayContent(contentId);
        Intent intent = new Intent(getApplicationContext(), MovieInfoActivity.class);

        if (playContent.getContentTypeEnum() == ContentType.EPISODE || playContent.getContentTypeEnum() == ContentType.BONUS || playContent.getContentTypeEnum() == ContentType.PREVIEW)
            intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getTopContentId());
        else
            intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getContentId());

        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), playContent.getContentId());
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);
        intent.putExtra(MovieInfoActivity.EXTRAS.IS_COLLECTION.name(), true);
        startActivity(intent);
    }

    /**
     * A block of grid positions holding one season's real items. startPos and endPos are
     * inclusive, and cursorCorrection is the number of filler spots before startPos, so
     * subtracting it from a position gives the contentList index.
     */
    class Section
    {
        int startPos;
        int endPos;
        int cursorCorrection;

        Section(int startPos, int endPos, int cursorCorrection)
        {
            this.startPos = startPos;
            this.endPos = endPos;
            this.cursorCorrection = cursorCorrection;
        }

        boolean contains(int position)
        {
            return (position >= startPos && position <= endPos);
        }

        int getCorrection()
        {
            return cursorCorrection;
        }

        boolean isHeader(int position)
        {
            return (position == startPos);
        }

        boolean isHeaderRow(int position)
        {
            // True for the first NUM_COLS positions from startPos, which form the season's first
            // row because every section starts on a new row.
            return (position == startPos || (position - startPos) < NUM_COLS);
        }
    }

    /*************************************************************************************************************
     * InfoPanel Listeners
     *************************************************************************************************************/

    @Override
    public void onMovieInfoOverlayDetailsClicked()
    {
        // Uses the content kept on the selected tile; getView keeps a copy of that tile when its
        // view is recycled, so this still refers to the selected title.
        PlayContent playContent = selectedFeaturedItem.playcontent;

        if (playContent != null)
        {
            Intent intent = new Intent(getApplicationContext(), MovieInfoActivity.class);

            if (playContent.getContentTypeEnum() == ContentType.EPISODE || playContent.getContentTypeEnum() == ContentType.BONUS || playContent.getContentTypeEnum() == ContentType.PREVIEW)
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getTopContentId());
            else
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getContentId());

            startActivity(intent);
        }
    }

    @Override
    public void onMovieInfoOverlayPlayClicked()
    {
        AppLogger.d(TAG, "onMovieInfoOverlayPlayClicked TITLE IS : " + selectedFeaturedItem.title);
        launchMediaPlayer(selectedFeaturedItem);
    }

    @Override
    public void onMovieInfoOverlayCloseClicked()
    {
        // Hides the panel, removes the grid padding and clears the selection id so recycled views
        // stop highlighting; selectedFeaturedItem keeps its last reference.
        mInfoPanelOverlay.startAnimation(slideToBottom);
        mInfoPanelOverlay.setVisibility(View.INVISIBLE);
        mFeaturedOverlayGrid.setPadding(0, 0, 0, 0);
        isInfoExpanded = false;
        selectedFeaturedItemID = 0;

        selectedFeaturedItem.setSelected(false);
    }

    /**
     * Receives the collection request result for the activity it was built with; handleMessage is
     * given that activity as reference.
     */
    private static class ContributorCollectionHandler extends WeakReferenceHandler<FeaturedInfoPanelActivity>
    {
        public ContributorCollectionHandler(FeaturedInfoPanelActivity reference)
        {
            super(reference);
        }

        @Override
        protected void handleMessage(final FeaturedInfoPanelActivity reference, Message msg)
        {
            switch (msg.what)
            {
            case ServiceConstants.CONTRIBUTOR_COLLECTION_COMPLETE: // contributor collection completed
                AppLogger.log(reference.TAG, "CONTRIBUTOR_COLLECTION_COMPLETED", Log.INFO);
                // Only a MoviesResponse with a non-empty content list updates the screen; an empty
                // or missing list leaves the grid as it was.
                if (msg.obj != null && (msg.obj instanceof MoviesResponse))
                {
                    MoviesResponse moviesResponse = (MoviesResponse) msg.obj;

                    PlayContentArray pca = moviesResponse.getPlayContentArray();
                    if (pca != null)
                    {
                        List<PlayContent> playContents = pca.getPlayContents();
                        if (playContents != null && !playContents.isEmpty())
                        {
                            reference.populateUI(playContents);
                        }
                    }
                }
                break;

            // Errors are only logged, so the grid keeps any earlier content.
            case ServiceConstants.CONTRIBUTOR_COLLECTION_ERROR: // contributor collection error
                AppLogger.log(reference.TAG, "CONTRIBUTOR_COLLECTION_ERROR: " + msg.obj, Log.ERROR);
                break;
            }
        }

    }

}
