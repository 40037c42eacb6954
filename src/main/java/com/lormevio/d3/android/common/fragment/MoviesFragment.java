/*
 * Shows a grid of movies that can be filtered by genre through a spinner and by rating through a
 * dialog, sorted by date added or by title, and inspected or played. onAttach stores the host
 * activity as ActivityCallback, which keeps the selected genres, ratings and sort order. onStart
 * binds the views and loads genres and movies, onResume re-registers for login events and
 * schedules a scroll restore, and onPause records the first visible grid position. Movie requests
 * go through MoviesListener with a MsgHandler whose completion calls updateMoviesGrid, which sorts
 * by the callback's order and installs a new adapter. On larger screens a first tap on a cell
 * opens an info overlay and a second tap on the same title plays it, while small and normal
 * screens open the details screen directly.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.activity.WizardActivity.EXTRAS;
import com.lormevio.d3.android.common.activity.adapter.MovieListAdapter;
import com.lormevio.d3.android.common.components.FontAwareTextView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.components.MovieInfoOverlay;
import com.lormevio.d3.android.common.dialog.RatingFilterDialogFragment;
import com.lormevio.d3.android.common.reporting.MoviesReporting;
import com.lormevio.d3.android.common.requests.PlayServicesCatalogManager;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.catalog.core.domain.Genre;
import com.lormevio.d3.coresdk.android.catalog.core.domain.Genres;
import com.lormevio.d3.coresdk.android.catalog.manager.CatalogServiceListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContent.StartDateComparator;
import com.alroto.android.model.PlayContent.TitleComparator;
import com.alroto.android.model.PlayContent.TitlesSortOrder;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.MoviesListener;
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Serves as the click listener for the sort and filter buttons, the info overlay, login changes
 * and the adapter's item and play-button callbacks, so each of those routes lands in a method of
 * this class.
 */
public class MoviesFragment extends Fragment implements View.OnClickListener, MovieInfoOverlay.MovieInfoOverlayListener, LoginStateListener,
        MovieListAdapter.MovieListItemClicked, MovieListAdapter.PlayButtonClicked
{

    private final static String TAG = MoviesFragment.class.getSimpleName();
    private final static String EXTRA_SPACE = " ";
    /**
     * Carries the same trailing space that fetchGenreSpinnerData appends to every genre label, so
     * all spinner entries look alike; the listener trims labels before comparing them with this
     * value.
     */
    private static final String ALL_MOVIES = "All Genres" + " ";
    /**
     * Name of the SharedPreferences file that setupUI opens into mPrefs.
     */
    public static final String PREFS_NAME = "movies_view";

    private Spinner spinner;
    private boolean isUserLoggedIn = false;
    private GridView gridView;
    private FontAwareTextView button_justadded, button_az;
    private ImageView line_justadded, line_az;
    private ArrayAdapter<String> mSpinnerAdapter;
    private OnItemSelectedListener mSpinnerListener;
    private MovieListAdapter newAdapter;
    /**
     * Spinner position last chosen by the user, written out in onSaveInstanceState under
     * BundleKeys.GenreSelection.
     */
    private int currentSelectedGenre;
    /**
     * True while the info overlay is open; it makes the grid padding and slide-in happen only on
     * the first open, and onMovieInfoOverlayCloseClicked resets it.
     */
    private boolean isInfoExpanded;
    private MovieInfoOverlay mInfoPanelOverlay;
    private Animation slideFromBottom;
    private Animation slideToBottom;
    /**
     * Title currently shown in the overlay; a second tap on a cell with the same content id plays
     * it, and the overlay's details and play callbacks read it.
     */
    private PlayContent selectedPlayContent;
    private SharedPreferences mPrefs;
    /**
     * Grid cell whose play button was last made visible, so showPlayButton can hide it again when
     * another cell is tapped.
     */
    private View playButton;
    /**
     * Static, so the filter button's selected state is shared by all instances and survives
     * recreation of the fragment within the same process.
     */
    private static boolean IS_FILTER_SELECTED = false;
    private RatingFilterDialogFragment ratingsDialog;
    private Handler mHandler;
    private Button btn_rating_filter;
    private View mMiniControllerPlaceHolder;
    /**
     * Gates the slide-in animation in showMovieInfoOverlay.
     */
    private boolean animate=true;
    /**
     * Host activity assigned in onAttach; most methods dereference it directly, so they may only
     * run while the fragment is attached.
     */
    private ActivityCallback mCallback;

    /**
     * Runs after onAttach, so mCallback is set: reporting is initialised with the host activity
     * and a view event is recorded. The two slide animations loaded here are used when the info
     * overlay is opened and closed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        MoviesReporting.init(TAG, mCallback.getHomeActivity());
        MoviesReporting.getInstance().reportViewed();

        slideFromBottom = AnimationUtils.loadAnimation(mCallback.getHomeActivity(), R.anim.slide_in_bottom);
        slideToBottom = AnimationUtils.loadAnimation(mCallback.getHomeActivity(), R.anim.slide_out_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    /**
     * Caches the login state so that tryRefreshDataForSashUpdate can later notice a change. It
     * also creates the DelayHandler on the calling UI thread, and when casting is enabled it
     * passes the mini-controller placeholder to the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        ApplicationHelper applicationHelper = getApplicationHelper();
        isUserLoggedIn = applicationHelper.isLogin();
        mHandler = new DelayHandler();
        View view = inflater.inflate(R.layout.movies, container, false);

        if (Toolkit.getInstance().isCastEnabled())
        {
            mMiniControllerPlaceHolder = view.findViewById(R.id.cast_mini_controller_placeholder);
            mCallback.addCastMiniController(mMiniControllerPlaceHolder);
        }

        return view;
    }

    /**
     * Returns null when the fragment is detached or when the application context is not an
     * ApplicationHelper. onResume, onPause and setupUI dereference the result without checking, so
     * they depend on it being non-null.
     */
    private ApplicationHelper getApplicationHelper()
    {
        Activity act = getActivity();
        Context context;
        ApplicationHelper helper = null;
        if (act != null)
        {
            context = act.getApplicationContext();
            if (context instanceof ApplicationHelper)
            {
                helper = (ApplicationHelper) context;
            }
        }
        return helper;
    }

    /**
     * Sends an empty message delayed by 200 ms; DelayHandler ignores the message content and calls
     * tryScrollGridView, which then runs after onResume has returned.
     */
    private void invokeScrollGridView()
    {
        Message m = new Message();
        mHandler.sendMessageDelayed(m, 200);
    }

    /**
     * Guaranteed to run after onResume => this will keep the current selection
     * as far as onPause is concerned
     */
    private void tryScrollGridView()
    {
        if (getActivity() != null)
        {
            // Only large and extra-large screens restore the scroll position; on other screens the
            // grid keeps whatever position it has.
            if (ApplicationHelper.isLargeScreen(getActivity()) ||
                    ApplicationHelper.isXLargeScreen(getActivity()))
            {

                if (gridView != null)
                {
                    // Focus is cleared now, and the posted runnable runs after the grid's pending
                    // layout. It takes focus only for the duration of setSelection and drops it
                    // again afterwards.
                    gridView.clearFocus();
                    gridView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            gridView.requestFocus();
                            // mFirstGridPosition is the value saved in onPause, which is 0 before
                            // the first pause.
                            gridView.setSelection(mFirstGridPosition);
                            gridView.clearFocus();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // setupUI runs on every start, so views are rebound and genres and movies are fetched
        // again each time the fragment becomes visible.
        setupUI();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ApplicationHelper helper = getApplicationHelper();
        // The fragment is registered for login events only between onResume and onPause. The
        // non-forced refresh redraws the grid only if the login state changed while the fragment
        // was away.
        helper.setLoginStateListener(this);
        tryRefreshDataForSashUpdate(false);
        invokeScrollGridView();
    }

    /**
     * First visible grid position, captured in onPause and reapplied by tryScrollGridView on large
     * screens.
     */
    private int mFirstGridPosition;

    @Override
    public void onPause()
    {
        ApplicationHelper helper = getApplicationHelper();
        // Unregisters before super.onPause so that login events no longer reach a paused fragment.
        helper.setLoginStateListener(null);
        mCallback.dismissUpgradeCheckDialog();

        super.onPause();

        if (gridView != null)
        {
            // Saved here so that the next resume can scroll the grid back to the same first row.
            mFirstGridPosition = gridView.getFirstVisiblePosition();
        }
    }

    /**
     * Shows the catalog error dialog when the helper flags a retry. It then binds every control
     * from the activity's view hierarchy rather than from the fragment's own view, installs
     * placeholder data, and starts the genre and movie loads.
     */
    private void setupUI()
    {
        ApplicationHelper appHelper = getApplicationHelper();

        if (appHelper.isShowCatalogRetryDialog())
        {
            String msg = TextUtils.getString(appHelper, R.string.catalog_error);

            mCallback.showServerErrorDialog(msg, true);

        }

            // When called from onStart this already runs on the UI thread, so
            // Activity.runOnUiThread executes the runnable immediately instead of queuing it.
            mCallback.getHomeActivity().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    HomeActivity homeAct = mCallback.getHomeActivity();

                    // An empty adapter keeps the grid valid until data arrives; it has no item
                    // listeners, which are attached only when doUpdateMoviesGrid replaces it.
                    newAdapter = new MovieListAdapter(homeAct, new ArrayList<PlayContent>());
                    gridView = (GridView) homeAct.findViewById(R.id.gridview);
                    gridView.setFastScrollEnabled(true);
                    gridView.setAdapter(newAdapter);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                    btn_rating_filter = (Button) homeAct.findViewById(R.id.btn_filters);
                    button_justadded = (FontAwareTextView) homeAct.findViewById(R.id.btn_justAdded);
                    button_az = (FontAwareTextView) homeAct.findViewById(R.id.btn_az);
                    line_justadded = (ImageView) homeAct.findViewById(R.id.line_justAdded);
                    line_az = (ImageView) homeAct.findViewById(R.id.line_az);

                    // The sort and filter controls exist only in some layouts; if the just-added
                    // button is missing, none of them receive listeners or selection state.
                    if (button_justadded != null)
                    {
                        // set the sort button selection
                        setSortButtonSelection(mCallback.getSortOrder());

                        btn_rating_filter.setOnClickListener(MoviesFragment.this);
                        btn_rating_filter.setSelected(IS_FILTER_SELECTED);

                        button_justadded.setOnClickListener(MoviesFragment.this);
                        button_az.setOnClickListener(MoviesFragment.this);

                        // add another set of onClick listeners on parent of sort
                        // buttons
                        View btn_justadded_container = homeAct.findViewById(R.id.btn_justadded_container);
                        View btn_az_container = homeAct.findViewById(R.id.btn_az_container);
                        btn_justadded_container.setOnClickListener(MoviesFragment.this);
                        btn_az_container.setOnClickListener(MoviesFragment.this);

                    }

                    // A placeholder spinner holding only "All Genres" stays in place until the
                    // asynchronous genre request replaces it.
                    setupSpinner(new String[]{ALL_MOVIES}, 0);

                    mInfoPanelOverlay = (MovieInfoOverlay) homeAct.findViewById(R.id.movieInfoPanel);
                    if (mInfoPanelOverlay != null)
                    {
                        mInfoPanelOverlay.setListener(MoviesFragment.this);
                    }

                    mPrefs = homeAct.getSharedPreferences(PREFS_NAME, 0);

                    // The genre fetch is asynchronous. The movie fetch reuses the selections
                    // stored in the activity, and when no genre and no rating are selected it
                    // reads from AppConfig.
                    fetchGenreSpinnerData();
                    fetchUIData(mCallback.getSelectedGenres(), mCallback.getSelectedRatings(), mCallback.getSortOrder());

                }
            });

    }

    /**
     * Stores the chosen ratings and requests movies for the current genres. The request names
     * TITLE, but updateMoviesGrid re-sorts the response locally by the callback's current sort
     * order.
     */
    public void fromDialogFragment(boolean isSelected, String[] selection)
    {
        IS_FILTER_SELECTED = isSelected;
        setFilterButtonSelected(isSelected);

        mCallback.setSelectedRatings(selection);
        new MoviesListener(new MsgHandler(this))
                .submitMoviesRequest(RequestBase.GET_MOVIES_BY_GENRE, mCallback.getSelectedGenres(), mCallback.getSelectedRatings(), TitlesSortOrder.TITLE.name());
    }

    /**
     * Updates only the filter button state, without storing ratings or requesting data.
     */
    public void fromDialogFragment(boolean isSelected)
    {
        IS_FILTER_SELECTED = isSelected;
        setFilterButtonSelected(isSelected);
    }

    /**
     * Looks the button up again from the activity instead of using the cached field, which is
     * unset when setupUI skipped the sort controls.
     */
    private void setFilterButtonSelected(boolean isSelected)
    {
        Activity act = getActivity();
        if (act != null)
        {
            btn_rating_filter = (Button) act.findViewById(R.id.btn_filters);
            if (btn_rating_filter != null)
                btn_rating_filter.setSelected(isSelected);
        }
    }

    /**
     * When neither genres nor ratings are selected, movies come synchronously from AppConfig and
     * are sorted in place: STARTDATE uses the start-date comparator and any other order uses the
     * title comparator. A result that is not an ArrayList is ignored, so the grid keeps its
     * current adapter. Otherwise an asynchronous request is made, and there sortOrder must be
     * non-null because name() is called on it.
     */
    private void fetchUIData(String[] genre, String[] rating, TitlesSortOrder sortOrder)
    {
        if (genre == null && rating == null)
        {
            //fetch data from app config.
            Collection<PlayContent> playContents = AppConfig.getInstance().getMovies(sortOrder);

            if (playContents instanceof ArrayList<?>)
            {
                ArrayList<PlayContent> arrayList = (ArrayList<PlayContent>) playContents;


                if (sortOrder == TitlesSortOrder.STARTDATE)
                    Collections.sort(arrayList, new StartDateComparator());
                else
                    Collections.sort(arrayList, new TitleComparator());

                doUpdateMoviesGrid(arrayList);
            }

        }
        else
        {
            new MoviesListener(new MsgHandler(this))
                    .submitMoviesRequest(RequestBase.GET_MOVIES_BY_GENRE, genre, rating, sortOrder.name());
        }
    }

    /**
     * Writes the order to the callback before updating the buttons; updateMoviesGrid reads it from
     * there when sorting responses. Any order other than TITLE shows the just-added button as
     * selected.
     */
    private void setSortButtonSelection(TitlesSortOrder sort)
    {

        mCallback.setSortOrder(sort);

        if (sort == TitlesSortOrder.TITLE)
        {
            button_az.setSelected(true);
            button_justadded.setSelected(false);
            showAZUnderline(true);
            showJustAddedUnderline(false);

        }
        else
        {
            button_az.setSelected(false);
            button_justadded.setSelected(true);
            showJustAddedUnderline(true);
            showAZUnderline(false);
        }
    }

    private void showJustAddedUnderline(boolean state)
    {
        line_justadded.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    private void showAZUnderline(boolean state)
    {
        line_az.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds a new adapter on every call. The item listener is detached while the initial
     * selection is set without animation and then reattached, and the same
     * GenreItemSelectedListener instance is reused across calls. A missing spinner is skipped.
     */
    private void setupSpinner(String[] categories, int selection)
    {
        mSpinnerAdapter = new ArrayAdapter<String>(mCallback.getHomeActivity(),
                R.layout.spinner_item, categories);
        mSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_item);
        spinner = (Spinner) mCallback.getHomeActivity().findViewById(R.id.Spinner_genre);
        if (spinner != null)
        {
            spinner.setAdapter(mSpinnerAdapter);
            spinner.setOnItemSelectedListener(null);
            spinner.setSelection(selection, false);
            if (mSpinnerListener == null)
            {
                mSpinnerListener = new GenreItemSelectedListener();
            }
            spinner.setOnItemSelectedListener(mSpinnerListener);
        }
    }

    /**
     * The forced path, used by onLogin and onLogout, always redraws the grid and leaves
     * isUserLoggedIn untouched. The non-forced path redraws only when the cached login state
     * differs from the current one and updates the cache first. All exceptions are swallowed.
     */
    private void tryRefreshDataForSashUpdate(boolean isForceUpdate)
    {
        try
        {
            if (isForceUpdate)
            {
                if (newAdapter != null)
                {
                    mCallback.getHomeActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            newAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            else
            {
                ApplicationHelper appHelper = getApplicationHelper();

                if (isUserLoggedIn != appHelper.isLogin())
                {
                    isUserLoggedIn = appHelper.isLogin();
                    if (newAdapter != null)
                    {
                        mCallback.getHomeActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                newAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

        }
        catch (Exception e)
        {
            /* this mostly happens if the fragment was just disposed */
        }
    }

    /* Get the list of genres from the catalog layer */
    private void fetchGenreSpinnerData()
    {

        CatalogServiceListener<Genres> genreListener = new CatalogServiceListener<Genres>()
        {

            @Override
            public void onFailure(SpiceException arg0)
            {
                setupSpinner(new String[]{ALL_MOVIES}, 0);
            }

            @Override
            public void onSuccess(Genres genres)
            {
                if (genres.getList() != null)
                {
                    // One slot more than the number of genres, because index 0 holds ALL_MOVIES;
                    // for example, 3 genres give an array of 4 entries.
                    String[] genreArray = new String[genres.getList().size() + 1];
                    genreArray[0] = ALL_MOVIES;
                    int i = 1;
                    int selection = 0;

                    String selectedGenreName = null;

                    // Only the first selected genre is used to restore the spinner position.
                    if (mCallback.getSelectedGenres() != null && mCallback.getSelectedGenres().length != 0)
                    {
                        selectedGenreName = mCallback.getSelectedGenres()[0];
                    }

                    ArrayList<Genre> list = genres.getList();

                    // Genres are ordered by trimmed name, so surrounding spaces do not affect the
                    // order.
                    Collections.sort(list, new Comparator<Genre>()
                    {

                        @Override
                        public int compare(Genre object1, Genre object2)
                        {
                            return object1.getName().trim().compareTo(object2.getName().trim());
                        }
                    });

                    for (Genre genre : genres.getList())
                    {
                        genreArray[i] = genre.getName() + EXTRA_SPACE;

                        // The raw name is compared with the stored selection. For example, if
                        // "Drama" was selected and sorts second among the genres, selection
                        // becomes 2, because index 0 is "All Genres".
                        if (genre.getName().equals(selectedGenreName))
                            selection = i;
                        i++;
                    }
                    setupSpinner(genreArray, selection);
                }
                else
                {
                    setupSpinner(new String[]{ALL_MOVIES}, 0);
                }

            }

            // The loading indicator callbacks do nothing here.
            @Override public void showLoadingIndicator()
            {

            }

            @Override public void hideLoadingIndicator()
            {

            }
        };
        // The request runs through the activity's SpiceManager, and its result arrives in
        // genreListener.
        PlayServicesCatalogManager.getInstance().getGenreList(mCallback.getSpiceManager(), genreListener);
    }

    /**
     * Turns a spinner choice into the stored genre filter and requests matching movies.
     */
    public class GenreItemSelectedListener implements OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView< ? > parent, View v, int pos, long row)
        {
            // Trimming removes the trailing space added to every label: "Drama " becomes "Drama",
            // and "All Genres " becomes "All Genres", which then equals ALL_MOVIES.trim().
            String categoryname = ((String) parent.getItemAtPosition(pos)).trim();
            currentSelectedGenre = pos;

            // Choosing the "All Genres" entry clears the genre filter by storing null; any other
            // choice stores a one-element array.
            mCallback.setSelectedGenres(ALL_MOVIES.trim().equals(categoryname) ? null : new String[]{categoryname});

            MoviesReporting.getInstance().reportGenreFilter(categoryname);

            // Combines the new genre with the ratings already stored in the callback; the response
            // is re-sorted locally by the current order.
            new MoviesListener(new MsgHandler(MoviesFragment.this))
                    .submitMoviesRequest(RequestBase.GET_MOVIES_BY_GENRE, mCallback.getSelectedGenres(), mCallback.getSelectedRatings(), TitlesSortOrder.TITLE.name());
        }


        @Override
        public void onNothingSelected(AdapterView< ? > arg0)
        {
            // When nothing is selected, all movie content is requested with no genre, rating or
            // sort.
            new MoviesListener(new MsgHandler(MoviesFragment.this))
                    .submitMoviesRequest(RequestBase.GET_MOVIES_CONTENT, null, null, null);
        }
    }

    @Override
    public void onMovieListItemClicked(PlayContent playContent, View view)
    {
        onGridItemClick(view, playContent);
    }

    @Override
    public void onPlayButtonClicked(PlayContent playContent)
    {
        launchMediaPlayer(playContent);
    }

    /**
     * Handle the campaign grid tap. The first tapping on an item highlights it
     * into featured state. The second gesture launches playback wizard.
     *
     * @param view
     * @param playContent
     */
    private void onGridItemClick(View view, PlayContent playContent)
    {

        int clickedContentItemId = playContent.getContentId();
        int selectedPlayContentId = 0;
        if (selectedPlayContent != null)
        {
            selectedPlayContentId = selectedPlayContent.getContentId();
        }

        // Playing on a second tap happens only on screens that are not small or normal; on those
        // screens every tap opens the details screen.
        if (clickedContentItemId == selectedPlayContentId && !ApplicationHelper.isSmallOrNormal())
        {
            launchMediaPlayer(selectedPlayContent);
        }
        else
        {
            MoviesReporting.getInstance().reportTitleInspected(playContent);

            if (ApplicationHelper.isNormalScreen(mCallback.getHomeActivity()) || ApplicationHelper.isSmallScreen(mCallback.getHomeActivity()))
            {
                // Set before calling the overlay's details handler, because that handler reads
                // selectedPlayContent.
                selectedPlayContent = playContent;
                onMovieInfoOverlayDetailsClicked();
            }
            else
            {
                showPlayButton(view);
                showMovieInfoOverlay(playContent);
                scrollGridToPosition(view);
                // Remembered only after the new button is shown, so the next tap can hide this
                // cell's button.
                playButton = view;
            }
        }
    }

    /**
     * This used for Movies fragment. Scroll the grid be seen.
     *
     * @param selectedItem item to be scrolled into view
     */
    private void scrollGridToPosition(View selectedItem)
    {
        // For example, an item with top 500 and height 200 has bottom 700; with the overlay's top
        // at 600 the grid scrolls down by 700 - 600 + 200 = 300 px over 3000 ms. An item whose top
        // is at -50 scrolls by -50 to bring its top edge back into view.
        int top = selectedItem.getTop();
        int bottom = selectedItem.getTop() + selectedItem.getHeight();
        if (bottom >= mInfoPanelOverlay.getTop())
        {
            gridView.smoothScrollBy(bottom - mInfoPanelOverlay.getTop() + selectedItem.getHeight(), 3000);
        }
        else if (top < 0)
        {
            gridView.smoothScrollBy(top, 3000);
        }
    }

    /**
     * The overlay content changes on every call. The padding and slide-in happen only when the
     * overlay first opens, so that the last row can scroll above the overlay.
     */
    private void showMovieInfoOverlay(PlayContent playContent)
    {
        mInfoPanelOverlay.setMovieInfo(playContent, false);
        selectedPlayContent = playContent;
        if (!isInfoExpanded)
        {
            gridView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.featured_info_panel_height));
            if(animate)
                mInfoPanelOverlay.startAnimation(slideFromBottom);
            mInfoPanelOverlay.setVisibility(View.VISIBLE);
            isInfoExpanded = true;
        }
    }

    /**
     * Hides the play button on the previously chosen cell and on the grid's first visible child,
     * then shows the one on the tapped cell; the grid must have at least one child.
     */
    private void showPlayButton(View view)
    {
        if (playButton != null)
        {
            playButton.findViewById(R.id.playButton).setVisibility(View.INVISIBLE);
            playButton.invalidate();
        }
        View firstview = gridView.getChildAt(0);
        firstview.findViewById(R.id.playButton).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.playButton).setVisibility(View.VISIBLE);
    }

    /**
     * A guest user on content that is not free is sent to WizardActivity with the content id and
     * request code 1; anyone else starts playback directly. An SQLException from startPlayback is
     * logged and nothing is launched.
     */
    private void launchMediaPlayer(PlayContent playContent)
    {
        try
        {
            ApplicationHelper appHelper = getApplicationHelper();
            if (!appHelper.isLogin() && !playContent.isFree())
            {
                MoviesReporting.getInstance().reportPlayInitiated(playContent);
                Intent intent = new Intent(getActivity(), WizardActivity.class);
                intent.putExtra(EXTRAS.PLAY_CONTENT_ID.name(), playContent.getContentId());
                startActivityForResult(intent, 1);
            }
            else
                startPlayback(playContent);
        }
        catch (SQLException e)
        {
            AppLogger.e(TAG, "Failed in retreiving Feature Media", e);
        }
    }

    /**
     * Opens MovieInfoActivity in autoplay mode for this one title, so the content id is passed
     * both as the screen's content and as the autoplay target, with an autoplay size of 1.
     */
    private void startPlayback(PlayContent playContent) throws SQLException
    {
        AppLogger.d(TAG, "Playable.contentId: " + playContent);
        Intent intent = new Intent(mCallback.getHomeActivity(), MovieInfoActivity.class);
        intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getContentId());
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), playContent.getContentId());
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), true);
        intent.putExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_SIZE.name(), 1);
        startActivity(intent);
    }

    /**
     * Bound to the thread that created it in onCreateView; each message triggers one attempt to
     * restore the scroll position.
     */
    class DelayHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            tryScrollGridView();
        }

    }

    /**
     * Both values are read from string resources through the attached activity.
     */
    public String getLoadErrorHeader()
    {
        return TextUtils.getString(getActivity(), R.string.catalog_manager_error_title);
    }

    public String getLoadErrorMessage(String message)
    {
        return TextUtils.getString(getActivity(), R.string.catalog_manager_error_message);
    }

    /**
     * The target fragment lets the dialog reach this fragment through getTargetFragment. The
     * dialog is shown with TAG as its fragment tag.
     */
    private void onClickFilter()
    {

        ratingsDialog = new RatingFilterDialogFragment();
        ratingsDialog.setTargetFragment(this, 0);
        ratingsDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Forces a redraw regardless of the cached login state.
     */
    @Override
    public void onLogout()
    {
        tryRefreshDataForSashUpdate(true);
    }

    @Override
    public void onLogin()
    {
        tryRefreshDataForSashUpdate(true);
    }

    /**
     * Opens the details screen for selectedPlayContent, which must already be set.
     */
    @Override
    public void onMovieInfoOverlayDetailsClicked()
    {
        Intent intent = new Intent(mCallback.getHomeActivity(), MovieInfoActivity.class);
        intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), selectedPlayContent.getContentId());
        startActivity(intent);
    }

    @Override
    public void onMovieInfoOverlayPlayClicked()
    {
        launchMediaPlayer(selectedPlayContent);
    }

    /**
     * Undoes showMovieInfoOverlay: the overlay slides out and hides, the grid padding returns to
     * zero, and the flag is cleared so the next open animates again. It then rebinds the visible
     * cells.
     */
    @Override
    public void onMovieInfoOverlayCloseClicked()
    {
        mInfoPanelOverlay.startAnimation(slideToBottom);
        mInfoPanelOverlay.setVisibility(View.INVISIBLE);
        gridView.setPadding(0, 0, 0, 0);
        isInfoExpanded = false;
        newAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        // Each sort button shares a case with its container, so a tap anywhere on the container
        // behaves like a tap on the button. The filter button is marked selected as soon as the
        // dialog opens.
        switch (v.getId())
        {
        case R.id.btn_filters:
            onClickFilter();
            btn_rating_filter.setSelected(true);
            break;
        case R.id.btn_justadded_container: // touch anywhere on button
                                           // to apply selection
        case R.id.btn_justAdded:
            setSortButtonSelection(TitlesSortOrder.STARTDATE);

            MoviesReporting.getInstance().reportSorted("just added");

            AppLogger.println(TAG + " Fetching data for Just Added Sorting");
            refreshGrid(TitlesSortOrder.STARTDATE);
            break;

        case R.id.btn_az_container: // touch anywhere on button to
                                    // apply selection
        case R.id.btn_az:

            setSortButtonSelection(TitlesSortOrder.TITLE);

            MoviesReporting.getInstance().reportSorted("alphabetic");

            AppLogger.println(TAG + " Fetching data for AZ Sorting");
            refreshGrid(TitlesSortOrder.TITLE);
            break;

        }
    }

    /**
     * Uses the spinner's label as the genre, trailing space included, together with the stored
     * ratings; the spinner must exist and have a selected item.
     */
    private void refreshGrid(final TitlesSortOrder val)
    {
        String selGenre = spinner.getSelectedItem().toString();
        new MoviesListener(new MsgHandler(this)).submitMoviesRequest(RequestBase.GET_MOVIES_BY_GENRE, new String[]{selGenre}, mCallback.getSelectedRatings(), val.name());
    }

    /**
     * Copies the response's list before sorting, so the response object keeps its own order. Only
     * STARTDATE and TITLE trigger a local sort; any other order keeps the server's order.
     */
    private void updateMoviesGrid(MoviesResponse movieList)
    {
        if (movieList != null)
        {
            List<PlayContent> playContentsRaw = movieList.getPlayContentArray().getPlayContents();
            ArrayList<PlayContent> playContents = new ArrayList<PlayContent>(playContentsRaw);

            if (TitlesSortOrder.STARTDATE == mCallback.getSortOrder())
            {
                Comparator<PlayContent> comparator = new StartDateComparator();
                Collections.sort(playContents, comparator);
            }

            if (TitlesSortOrder.TITLE == mCallback.getSortOrder())
            {
                Comparator<PlayContent> comparator = new TitleComparator();
                Collections.sort(playContents, comparator);
            }

            doUpdateMoviesGrid(playContents);
        }
    }

    /**
     * A null list is ignored. Otherwise a new adapter with both click listeners replaces the old
     * one, and the grid is looked up again if it was never bound.
     */
    private void doUpdateMoviesGrid(ArrayList<PlayContent> movieList)
    {
        if (movieList != null)
        {
            newAdapter = new MovieListAdapter(mCallback.getHomeActivity(), movieList);
            newAdapter.setListener(MoviesFragment.this);
            newAdapter.setPlayButtonListener(MoviesFragment.this);
            if (gridView == null)
                gridView = (GridView) mCallback.getHomeActivity().findViewById(R.id.gridview);
            if (gridView != null)
                gridView.setAdapter(newAdapter);
            newAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fails fast with a descriptive message when the host activity does not implement
     * ActivityCallback, since the rest of the fragment depends on it.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mCallback = (ActivityCallback) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement ActivityCallback");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the spinner position is written to the state bundle here.
        outState.putInt(BundleKeys.GenreSelection.name(), currentSelectedGenre);

        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the fragment weakly, so a pending movie request does not keep it reachable; each
     * request creates its own handler.
     */
    private static class MsgHandler extends WeakReferenceHandler<MoviesFragment>
    {
        public MsgHandler(MoviesFragment reference)
        {
            super(reference);
        }

        @Override
        protected void handleMessage(MoviesFragment reference, Message msg)
        {
            // A completed request replaces the grid's contents. An error is only logged, and the
            // grid keeps what it already showed.
            switch (msg.what)
            {
            case ServiceConstants.MOVIES_COMPLETED:
            {
                AppLogger.log(TAG, "MOVIES_BY_GENRE_COMPLETED", Log.INFO);
                MoviesResponse movieList = (MoviesResponse) msg.obj;

                reference.updateMoviesGrid(movieList);

                break;
            }

            case ServiceConstants.MOVIES_ERROR:
            {
                AppLogger.e(TAG, "MOVIES_BY_GENRE_ERROR", msg.obj);
                break;
            }
            }
        }
    }

    /**
     * Keys for the state bundle; onSaveInstanceState writes GenreSelection.
     */
    private enum BundleKeys
    {
        Sort, Genre, Rating, GenreSelection
    }

    /**
     * Must be implemented by the host activity. It keeps the genre, rating and sort selections
     * outside the fragment, so they outlive it, and it supplies the dialogs, SpiceManager and cast
     * controller that the fragment uses.
     */
    public interface ActivityCallback{

        void displayBusy(boolean busy);
        void showMessage(String message, String method);
        void showMessage(String message, String method, String btnText, View.OnClickListener onclicklistener);
        void showServerErrorDialog( String msg, boolean isOnStart );
        HomeActivity getHomeActivity();
        void dismissUpgradeCheckDialog();

        String[] getSelectedRatings();
        String[] getSelectedGenres();
        TitlesSortOrder getSortOrder();
        void setSelectedRatings(String[] selectedRatings);
        void setSelectedGenres(String[] selectedGenres);
        void setSortOrder(TitlesSortOrder sortOrder);
        SpiceManager getSpiceManager();

        void addCastMiniController(View miniControllerPlaceHolder);
    }

}
