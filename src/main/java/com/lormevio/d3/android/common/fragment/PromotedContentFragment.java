/*
 * Abstract base for the home screen's promoted content, shown through a marquee grid and a
 * category gallery. Subclasses supply the adapters, the promoted items, the UI setup and the
 * reporting landing name. This class keeps the scroll positions of both views across pause, resume
 * and saved state, and handles clicks from their callbacks. A play click either sends a signed-out
 * user to WizardActivity or asks HomeActivity to start playback; an item click opens
 * MovieInfoActivity. Reporting is initialised in onActivityCreated because onResume and the click
 * handlers use its shared instance.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.carousel.BasePlaylistInfiniteScrollAdapter;
import com.lormevio.d3.android.common.carousel.CategoryCarouselItemAdapter;
import com.lormevio.d3.android.common.carousel.CategoryCarouselItemGallery;
import com.lormevio.d3.android.common.carousel.Highlightable;
import com.lormevio.d3.android.common.carousel.MarqueeCarouselItemAdapter;
import com.lormevio.d3.android.common.reporting.PromotedContentFragmentReporting;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ScreenWatcher;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PromotedItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class for the Marquee feature inside HomeActivity.
 *
 */
public abstract class PromotedContentFragment extends Fragment implements CategoryCarouselItemGallery.CategoryCarouselItemGalleryCallbacks,
        BasePlaylistInfiniteScrollAdapter.PlaylistInfiniteScrollAdapterCallbacks {

    public static final String TAG = PromotedContentFragment.class.getSimpleName();

    /**
     * Returned as-is by getPromotedItems.
     */
    protected Collection<PromotedItem> promotedItems;

    protected GridView marquee_listview;
    protected ViewFlipper marquee_viewFlipper, content_viewFlipper;
    protected CategoryCarouselItemAdapter categoryAdapter;
    protected MarqueeCarouselItemAdapter marqueeAdapter;
    protected CategoryCarouselItemGallery category_gallery;
    protected boolean isNormalOrSmallScreen;
    protected ImageButton btn_marquee_left, btn_marquee_right;
    /**
     * The currently highlighted carousel item, if any; a fling clears its highlight and forgets
     * it.
     */
    protected Highlightable lastview;
    protected ArrayList<String> mPromotedCategory = new ArrayList<>();
    protected View mMiniControllerPlaceHolder;

    protected boolean mNav = false;


    /**
     * Gallery position in the adapter's actual numbering, as saved in onSaveInstanceState; 0 means
     * there is nothing to restore.
     */
    protected int mGalleryPosition = 0;
    /**
     * First visible row of the marquee grid. It comes from the launching intent, saved state or
     * onPause; 0 means there is nothing to restore.
     */
    protected int mFirstGridPosition = 0;
    public static final String FIRST_GRID_POSITION = "firstGridPosition";
    public static final String GALLERY_POSITION = "galleryPosition";
    /**
     * When true, the next onResume leaves the grid selection alone and then resets this flag to
     * false.
     */
    protected boolean mConfigChange = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Initialize Reporting singleton
        PromotedContentFragmentReporting.init(TAG, this);
        HomeActivity pca = getPromotedContentActivity();
        isNormalOrSmallScreen = ApplicationHelper.isNormalScreen(pca) || ApplicationHelper.isSmallScreen(pca);
        // A missing FIRST_GRID_POSITION extra reads as 0, which leaves the grid at its start.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            mFirstGridPosition = extras.getInt(FIRST_GRID_POSITION);
        }
    }

    protected void showServerErrorDialog(String message, boolean canRetry) {
        Activity act = getActivity();
        // Only a HomeActivity host can show the dialog; under any other host the message is
        // dropped.
        if (act != null && act instanceof HomeActivity) {
            HomeActivity pca = (HomeActivity) getActivity();
            pca.showServerErrorDialog(message, canRetry);
        }
    }

    abstract CategoryCarouselItemAdapter getCategoryAdapter();

    abstract MarqueeCarouselItemAdapter getMarqueeAdapter();

    /**
     * Setup the UI for this fragment.
     */
    abstract void setupUI();

    abstract void setupPromotedItems();

    abstract String getReportingLanding();

    /**
     * A null bundle, as on first creation, keeps the current positions; missing keys read as 0.
     */
    protected void restoreSavedStates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mFirstGridPosition = savedInstanceState.getInt(FIRST_GRID_POSITION);
            mGalleryPosition = savedInstanceState.getInt(GALLERY_POSITION);
        }
    }

    protected void tryScrollCollectionView() {
        // Landscape restores the gallery and prefers the gallery position; portrait restores the
        // grid and prefers the grid position. In both cases the other value is used when the
        // preferred one is 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (category_gallery != null) {
                if (mGalleryPosition != 0) {
                    // Gallery selections are offset by the adapter's initial position; for
                    // example, an initial position of 1000 and a saved position of 3 selects 1003.
                    category_gallery.setSelection(categoryAdapter.getInitialPosition() + mGalleryPosition);
                } else if (mFirstGridPosition != 0) {
                    category_gallery.setSelection(categoryAdapter.getInitialPosition() + mFirstGridPosition);
                }
            }
        } else {
            if (marquee_listview != null) {
                if (mFirstGridPosition != 0) {
                    marquee_listview.setSelection(mFirstGridPosition);
                } else if (mGalleryPosition != 0) {
                    marquee_listview.setSelection(mGalleryPosition);
                }
            }

        }
    }

    public Collection<PromotedItem> getPromotedItems() {
        return promotedItems;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The grid's first visible row and the gallery's position are stored under the same keys
        // that restoreSavedStates reads.
        if (savedInstanceState != null && marquee_listview != null) {
            mFirstGridPosition = marquee_listview.getFirstVisiblePosition();
            savedInstanceState.putInt(FIRST_GRID_POSITION, mFirstGridPosition);
        }
        if (savedInstanceState != null && category_gallery != null) {
            mGalleryPosition = category_gallery.getCurrentPosition();
            // The gallery's raw position is converted with the adapter's getActualPosition before
            // it is saved.
            mGalleryPosition = categoryAdapter.getActualPosition(mGalleryPosition);
            savedInstanceState.putInt(GALLERY_POSITION, mGalleryPosition);
        }
    }

    protected HomeActivity getPromotedContentActivity() {

        HomeActivity pca = null;

        Activity act = getActivity();
        if (act != null && act instanceof HomeActivity) {
            pca = (HomeActivity) act;
        }

        return pca;
    }

    @Override
    public void onPause() {

        if (marquee_listview != null) {
            // Recorded so onResume can select the same row again.
            mFirstGridPosition = marquee_listview.getFirstVisiblePosition();
        }

        HomeActivity pca = getPromotedContentActivity();
        if (pca != null) {
            // Closes the host's upgrade check dialog before the fragment leaves the foreground.
            pca.dismissUpgradeCheckDialog();
        }

        super.onPause();
    }

    @Override
    public void onFlingTriggered(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (lastview != null) {
            lastview.highlight(false);
            lastview = null;
        }
    }

    @Override
    public void onResume() {
        // The promoted items are set up again on every resume.
        setupPromotedItems();

        // A view is reported only when the screen was on and the user is not returning from the
        // wizard or a logout. Both flags are then cleared so the next resume reports normally;
        // coming back from the wizard skips exactly one report.
        if (ScreenWatcher.wasScreenOn && !WizardActivity.wasInWizard && !WizardActivity.isLoggedOut) {
            PromotedContentFragmentReporting.getInstance().reportViewed();
        }

        WizardActivity.isLoggedOut = false;
        WizardActivity.wasInWizard = false;

        // Restores the grid row recorded in onPause, unless mConfigChange is set.
        if (!mConfigChange && marquee_listview != null) {
            marquee_listview.setSelection(mFirstGridPosition);
        }
        mConfigChange = false;
        super.onResume();
    }

    @Override
    public void onPlayClicked(PromotedItem promotedItem) {

        HomeActivity pca = getPromotedContentActivity();
        if (pca == null)
            return;

        ApplicationHelper applicationHelper = (ApplicationHelper) pca.getApplication();
        // Only a signed-out user asking for paid content goes through the wizard, with the content
        // id and request code 1. Free content, or a signed-in user, starts playback at once
        // through HomeActivity.
        if (!applicationHelper.isLogin() && !promotedItem.getPlayContent().isFree()) {
            PromotedContentFragmentReporting.getInstance().reportPlayInitiated(promotedItem, applicationHelper.isLogin());

            Intent intent = new Intent(getActivity(), WizardActivity.class);

            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), promotedItem.getPlayContent().getContentId());

            startActivityForResult(intent, 1);
        } else {
            pca.startPlayback(promotedItem.getPlayContent().getContentId());

        }
    }

    @Override
    public void onDestroy() {

        // Detaching adapters and listeners drops the references between the views, the adapters
        // and this fragment before it is destroyed.
        if (category_gallery != null) {
            category_gallery.setAdapter(null);
            category_gallery.setOnItemSelectedListener(null);
        }
        if (categoryAdapter != null) {
            categoryAdapter.setOnValueChangedListener(null);
        }

        if (marquee_listview != null) {
            marquee_listview.setAdapter(null);
            marquee_listview.setOnItemSelectedListener(null);
        }

        categoryAdapter = null;
        marqueeAdapter = null;

        super.onDestroy();
    }

    @Override
    public void onItemClicked(PromotedItem promotedItem) {

        HomeActivity pca = getPromotedContentActivity();
        if (pca == null) {
            return;
        }

        PromotedContentFragmentReporting.getInstance().reportTitleInspected(promotedItem);

        if (promotedItem != null) {
            PlayContent playContent = promotedItem.getPlayContent();
            Intent intent = new Intent(pca, MovieInfoActivity.class);

            // Episodes open their parent title with the episode preselected through EPISODE_ID.
            // Bonus and preview items open only their parent title, and everything else opens by
            // its own id.
            if (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE) {
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getTopContentId());
                intent.putExtra(MovieInfoActivity.EXTRAS.EPISODE_ID.name(), playContent.getContentId());
            } else if (playContent.getContentTypeEnum() == PlayContent.ContentType.BONUS || playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) {
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getTopContentId());
            } else {
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), playContent.getContentId());
            }
            startActivity(intent);
        }
    }
}
