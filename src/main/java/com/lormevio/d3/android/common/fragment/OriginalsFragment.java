/*
 * Shows the originals catalog as a promoted-content screen. onCreateView inflates the layout,
 * restores saved state and reattaches the cast mini controller. setupPromotedItems loads the
 * originals list from AppConfig and calls setupUI, which builds the screen on the UI thread. In
 * landscape, a fading ViewFlipper marquee is kept in step with a category gallery and two arrow
 * buttons. In portrait, a grid lists the marquee items, and on normal or small screens an
 * affiliate logo is loaded. The mNav flag and the mPromotedCategory list are shared by the arrow,
 * selection and category listeners, so sub-navigation is reported once per burst of changes.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.carousel.CategoryCarouselItemAdapter;
import com.lormevio.d3.android.common.carousel.CategoryCarouselItemGallery;
import com.lormevio.d3.android.common.carousel.Highlightable;
import com.lormevio.d3.android.common.carousel.MarqueeCarouselItemAdapter;
import com.lormevio.d3.android.common.carousel.OriginalsCategoryAdapter;
import com.lormevio.d3.android.common.carousel.OriginalsMarqueeAdapter;
import com.lormevio.d3.android.common.reporting.PromotedContentFragmentReporting;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PromotedItem;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

public class OriginalsFragment extends PromotedContentFragment
{
    /**
     * OS Callbacks
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // Inflate Fragment Layout
        View view = inflater.inflate(R.layout.fragment_originals,
                container,
                false);
        
        // Save reference to Cast Mini Controller placeholder
        if (Toolkit.getInstance()
                .isCastEnabled())
        {
            // The placeholder is looked up only when casting is enabled. Otherwise the inherited
            // field keeps its earlier value, which is still passed to addCastMiniController below.
            mMiniControllerPlaceHolder = view.findViewById(R.id.cast_mini_controller_placeholder);
        }
        
        // Restore State
        restoreSavedStates(savedInstanceState);
        
        // (Re)Add Cast Mini Controller
        HomeActivity pca = getPromotedContentActivity();
        // When getPromotedContentActivity returns null, no mini controller is added.
        if (pca != null)
        {
            pca.addCastMiniController(mMiniControllerPlaceHolder);
        }
        
        return view;
    }
    
    
    /**
     * Abstract Methods
     */
    @Override
    protected void setupPromotedItems()
    {
        // Replaces the promoted items with the originals list before setupUI rebuilds the
        // adapters.
        promotedItems = AppConfig.getInstance()
                .getOriginals();
        
        setupUI();
    }
    
    /**
     * Both adapter getters create a new adapter on every call, and setupUI calls each of them once
     * per run.
     */
    @Override
    MarqueeCarouselItemAdapter getMarqueeAdapter()
    {
        return new OriginalsMarqueeAdapter(this);
    }
    
    @Override
    CategoryCarouselItemAdapter getCategoryAdapter()
    {
        return new OriginalsCategoryAdapter(this);
    }
    
    @Override
    String getReportingLanding()
    {
        return ReportingEventHelper.ReportingEventPageName.originalslanding.getValue();
    }
    
    
    /**
     * Interface Callbacks
     */
    
    @Override
    public void onMoreInfoClicked(PromotedItem promotedItem)
    {
        HomeActivity pca = getPromotedContentActivity();
        
        if (promotedItem != null)
        {
            Intent intent = new Intent(pca.getApplicationContext(),
                    MovieInfoActivity.class);
            // Episodes, bonus items and previews open MovieInfoActivity with their top content id,
            // while every other content type passes its own content id. For example, an EPISODE
            // item sends getTopContentId() under the CONTENT_ID extra.
            if (promotedItem.getPlayContent().getContentTypeEnum() == PlayContent.ContentType.EPISODE || promotedItem.getPlayContent()
                    .getContentTypeEnum() == PlayContent.ContentType.BONUS || promotedItem.getPlayContent()
                    .getContentTypeEnum() == PlayContent.ContentType.PREVIEW)
            {
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(),
                        promotedItem.getPlayContent()
                                .getTopContentId());
            }
            else
            {
                intent.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(),
                        promotedItem.getPlayContent()
                                .getContentId());
            }
            startActivity(intent);
        }
        else
        {
            // A null item shows the activity's load error header and message instead of opening
            // details.
            pca.showMessage(pca.getLoadErrorHeader(),
                    pca.getLoadErrorMessage("X.Details"));
        }
    }
    
    @Override
    protected void setupUI()
    {
        // The work is posted with runOnUiThread because it touches views. If the caller is already
        // on the UI thread, it runs at once.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ApplicationHelper applicationHelper = (ApplicationHelper) getActivity().getApplication();
                
                marqueeAdapter = getMarqueeAdapter();
                categoryAdapter = getCategoryAdapter();
                
                // Both flippers, like the other views below, are found through the activity's view
                // hierarchy rather than this fragment's own view.
                marquee_viewFlipper = (ViewFlipper) getActivity().findViewById(R.id.fragment_originals_marquee_flipper);
                content_viewFlipper = (ViewFlipper) getActivity().findViewById(R.id.fragment_originals_viewflipper_content_holder);
                
                if (marquee_viewFlipper != null)
                {
                    // Clearing the old children stops a repeated setupUI from stacking a second
                    // copy of every marquee page.
                    marquee_viewFlipper.removeAllViews();
                }
                
                // Both the marquee adapter and the category adapter must report at least one real
                // item. If either is empty, the catalog error dialog is shown instead, and no
                // wizard routing or scrolling happens.
                if (marqueeAdapter.getActualCount() > 0 && categoryAdapter.getActualCount() > 0)
                {
                    if (content_viewFlipper != null)
                    {
                        content_viewFlipper.setDisplayedChild(0);
                        
                        int orientation = getResources().getConfiguration().orientation;
                        
                        // Only landscape and portrait get view setup. Any other orientation value
                        // skips it but still reaches the wizard checks.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
						/*	Setup Marquee Frame - START	*/
                            marquee_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.fade_in));
                            marquee_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.fade_out));
                            
                            category_gallery = (CategoryCarouselItemGallery) getActivity().findViewById(R.id.fragment_originals_category_gallery);
                            
                            category_gallery.setBackgroundColor(getResources().getColor(R.color.brandContentBackground));
                            category_gallery.setCarouselItemGalleryCallbacks(OriginalsFragment.this);
                            category_gallery.setCallbackDuringFling(false);
                            
                            btn_marquee_left = (ImageButton) getActivity().findViewById(R.id.fragment_originals_btn_marquee_left);
                            btn_marquee_right = (ImageButton) getActivity().findViewById(R.id.fragment_originals_btn_marquee_right);


                            // Each category change is queued in mPromotedCategory and checked 500
                            // ms later. If navigation has happened (mNav), one sub-nav event is
                            // reported for the newest queued category, the list is cleared and
                            // mNav is reset. Otherwise the entries stay queued for a later check.
                            // Example: an arrow tap followed by changes A, B and C, all arriving
                            // before the first check fires, gives three delayed checks. The first
                            // reports C and clears the list, and the other two find mNav false and
                            // do nothing.
                            categoryAdapter.setOnValueChangedListener(new CategoryCarouselItemAdapter.OnPromotedCategoryChangeListener() {
                                @Override
                                public void onPromotedCategoryChange(String promotedCategory) {
                                    mPromotedCategory.add(promotedCategory);

                                    // new Handler() binds to the looper of the thread that
                                    // delivers the category change, so the delayed check runs on
                                    // that thread.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mNav) {
                                                if (mPromotedCategory.size() != 0) {
                                                    PromotedContentFragmentReporting.getInstance().reportSubNav(mPromotedCategory.get(mPromotedCategory.size() - 1));
                                                    mPromotedCategory.clear();
                                                }
                                                mNav = false;
                                            }
                                        }
                                    }, 500);
                                }

                            });

                            // Arrow taps set mNav so the next category change is reported. They
                            // restore the fade animations that a gallery-driven jump clears, step
                            // the flipper one page, and move the gallery selection one step the
                            // same way with animation.
                            btn_marquee_left.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(@Nullable View arg0){
                                    mNav= true;
                                    marquee_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                                    marquee_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                                    marquee_viewFlipper.showPrevious();

                                    category_gallery.setSelection(category_gallery.getSelectedItemPosition() - 1, true);
                                }
                            });
                            btn_marquee_right.setOnClickListener(new View.OnClickListener(){
                               
								@Override                                                         
                                public void onClick(@Nullable View v){                                 
                                    mNav = true;
                                    marquee_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                                    marquee_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                                    marquee_viewFlipper.showNext();
                                    
                                    category_gallery.setSelection(category_gallery.getSelectedItemPosition() + 1, true);
                                }
                            });
                          
                            
                            // Adds one flipper page per item counted by getActualCount, each built
                            // without a recycled view.
                            for (int i = 0; i < marqueeAdapter.getActualCount() ; i++) 
                            {
                            	marquee_viewFlipper.addView(marqueeAdapter.getView(i, null, marquee_viewFlipper));
                            }

                            category_gallery.setAdapter(categoryAdapter);
                            category_gallery.setCarouselItemGalleryCallbacks(OriginalsFragment.this);
                            category_gallery.setCallbackDuringFling(false);
                            // Gallery selection drives the marquee. The gallery position is mapped
                            // to a flipper index with getActualPosition, and the flipper jumps
                            // there only if it is not already showing that page.
                            category_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                                                       {
                                                                           @Override
                                                                           public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                                                           {
                                                                         
                                                                               AppLogger.d(TAG,
                                                                                       "marquee_viewFlipper.getDisplayedChild(): "
                                                                                               +marquee_viewFlipper.getDisplayedChild());
                                                                                 // The recorded position is what the setSelection
                                                                                 // call after this listener reads when setupUI runs
                                                                                 // again.
                                                                                 category_gallery.setCurrentPosition(position);
                                                                               if (marquee_viewFlipper.getDisplayedChild() != categoryAdapter.getActualPosition(position)) {
                                                                                    // Animations are removed so a gallery-driven jump is
                                                                                    // instant. The arrow handlers set them again before
                                                                                    // stepping.
                                                                                    marquee_viewFlipper.setInAnimation(null);
                                                                                   marquee_viewFlipper.setOutAnimation(null);
                                                                                   marquee_viewFlipper.setDisplayedChild(categoryAdapter.getActualPosition(position));
                                                                                }

                                                                           
                                                                               // mNav is set only when a view was highlighted
                                                                               // before, so a first selection with no prior
                                                                               // highlight does not by itself mark navigation. The
                                                                               // old view loses its highlight before the new one
                                                                               // gains it.
                                                                               if (lastview != null) {
                                                                                   mNav = true;
                                                                                    lastview.highlight(false);
                                                                               }
                                                                               
                                                                               // If the gallery supplies no view, lastview keeps
                                                                               // the old view, which is now unhighlighted.
                                                                               if (view != null) {
                                                                                   lastview = (Highlightable) view;
                                                                                   lastview.highlight(true);

                                                                               }
                                                                            }
                                                                            
                                                                            @Override
                                                                            public void onNothingSelected(AdapterView<?> arg0)
                                                                            {
                                                                                
                                                                            }
                                                                        });
                            
                            // A recorded position of 0 counts as none, so the adapter's initial
                            // position is used. Any other recorded value, say 7, is selected again
                            // as is.
                            category_gallery.setSelection(category_gallery.getCurrentPosition() == 0 ? categoryAdapter.getInitialPosition() : category_gallery.getCurrentPosition());
						/*	Setup Marquee Frame - END	*/
                            
                        }
                        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
						/*	Setup Marquee List - START	*/
                            marquee_listview = (GridView) getActivity().findViewById(R.id.fragment_originals_marquee_listview);
                            marquee_listview.setAdapter(marqueeAdapter);
                            marquee_listview.setSelection(marqueeAdapter.getReturnPosition());
                            
                            // On normal or small screens, the affiliate area's background is
                            // removed. The affiliate logo is loaded with Picasso when the restored
                            // affiliate has a non-empty logo URL.
                            if (isNormalOrSmallScreen)
                            {
                                RelativeLayout adobeAffiliateLogoLayout = (RelativeLayout) getActivity().findViewById(R.id.adobe_affiliate);
                                adobeAffiliateLogoLayout.setBackgroundDrawable(null);
                                ImageView imgView = (ImageView) getActivity().findViewById(R.id.img_affiliate);
                                
                                MvpdAffiliate affiliate = applicationHelper.restoreAffiliate();
                                
                                if (affiliate != null && !TextUtils.isEmpty(affiliate.getLogoUrl()))
                                {
                                    // Offline, no load is attempted. A breadcrumb is left and the
                                    // host, cast to HomeActivity, is asked to show its
                                    // connection-lost message.
                                    if (D3Utils.isConnectedToInternet(getActivity()))
                                    {
                                        Picasso.with(getActivity()).load(affiliate.getLogoUrl()).into(imgView);
                                    }
                                    else
                                    {
                                        ReportingUtil.leaveBreadcrumb(TAG,
                                                "setupUI - ConnectionLost");
                                        ((HomeActivity)getActivity()).tryShowConnectionLostMessage();
                                    }
                                }
                            }
						/*	Setup Marquee List - END	*/
                        }
                    }
                    // A user who is not logged in and is a first-time user gets WizardActivity
                    // with FIRST_TIME_USER. A logged-in user whose cached security marks a new
                    // user gets it with AUTO_LOGGED_NEW_USER. Anyone else stays here. These checks
                    // run for any orientation once both adapters have items.
                    boolean isFirsttimeUser = applicationHelper.isFirsttimeUser();
                    boolean isLogin = applicationHelper.isLogin();
                    if (!isLogin && isFirsttimeUser)
                    {
                        Intent intent = new Intent(getActivity(),
                                WizardActivity.class);
                        intent.putExtra("FIRST_TIME_USER",
                                true);
                        startActivity(intent);
                    }
                    else if (isLogin)
                    {
                        if (applicationHelper.getCachedUserSecurity()
                                .isNewUser())
                        {
                            Intent intent = new Intent(getActivity(),
                                    WizardActivity.class);
                            intent.putExtra("AUTO_LOGGED_NEW_USER",
                                    true);
                            startActivity(intent);
                        }
                    }

                    // Runs after routing, including when a wizard activity was just started.
                    tryScrollCollectionView();
                }
                else
                {
                    showServerErrorDialog(com.lormevio.d3.android.common.util.TextUtils.getString(getActivity().getApplicationContext(),
                            R.string.catalog_error),
                            true);
                }
            }
        });
    }
}
