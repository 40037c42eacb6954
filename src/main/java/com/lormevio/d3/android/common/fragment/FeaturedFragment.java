/*
 * Shows the featured promoted items from the app config as a marquee with a category carousel, and
 * sends the user to an info panel for a chosen item. onCreateView inflates the layout and hands
 * the cast mini controller placeholder to the host activity. setupPromotedItems loads the featured
 * list and then runs setupUI on the UI thread. In landscape, setupUI keeps a ViewFlipper of
 * marquee pages and a category gallery in step, with arrow buttons for both. In portrait, it fills
 * a grid and may show the affiliate logo. Adapters, views, lastview, mNav and mPromotedCategory
 * are fields of PromotedContentFragment shared across these callbacks.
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

import com.lormevio.d3.android.common.activity.FeaturedInfoPanelActivity;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.carousel.CategoryCarouselItemAdapter;
import com.lormevio.d3.android.common.carousel.CategoryCarouselItemGallery;
import com.lormevio.d3.android.common.carousel.FeaturedCategoryAdapter;
import com.lormevio.d3.android.common.carousel.FeaturedMarqueeAdapter;
import com.lormevio.d3.android.common.carousel.Highlightable;
import com.lormevio.d3.android.common.carousel.MarqueeCarouselItemAdapter;
import com.lormevio.d3.android.common.reporting.PromotedContentFragmentReporting;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PromotedItem;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

public class FeaturedFragment extends PromotedContentFragment
{
	/*********************************
	 * Android Lifecycle
	 *********************************/

	@Override
	public View onCreateView ( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		View rootView = inflater.inflate ( R.layout.fragment_featured, container, false );

		// The placeholder is looked up only when casting is enabled; otherwise the field keeps its
		// existing value and that value is still passed to addCastMiniController below.
		if ( Toolkit.getInstance ().isCastEnabled () ) {
			mMiniControllerPlaceHolder = rootView.findViewById ( R.id.cast_mini_controller_placeholder );
		}

		restoreSavedStates ( savedInstanceState );

		HomeActivity pca = getPromotedContentActivity ();

		if ( pca != null ) {
			pca.addCastMiniController ( mMiniControllerPlaceHolder );
		}

		return rootView;
	}

	@Override
	protected void setupPromotedItems () {
		// Replaces promotedItems with the featured list before setupUI builds new adapters over
		// it.
		promotedItems = AppConfig.getInstance ().getFeatured ();
		setupUI ();
	}

	@Override
	MarqueeCarouselItemAdapter getMarqueeAdapter () {
		// A new adapter is created on every call, so each setupUI run rebuilds the marquee from
		// the current promotedItems.
		return new FeaturedMarqueeAdapter ( this );
	}

	@Override
	CategoryCarouselItemAdapter getCategoryAdapter () {
		return new FeaturedCategoryAdapter ( this );
	}

	@Override
	String getReportingLanding ()
	{
		// Page name under which PromotedContentFragment reports this landing.
		return ReportingEventHelper.ReportingEventPageName.featuredlanding.getValue();
	}

	@Override
	public void onMoreInfoClicked ( PromotedItem item ) {
		// Opens the info panel for the item, passing its content id, its name and a start position
		// so the panel can line up with what is on screen.
		HomeActivity promotedContentActivity = getPromotedContentActivity ();

		if ( promotedContentActivity != null ) {
			// The busy indicator is switched on here and is not cleared in this method.
			promotedContentActivity.displayBusy ( true );
			Intent intent = new Intent ( promotedContentActivity, FeaturedInfoPanelActivity.class );
			intent.putExtra ( "PROMOTED_ITEM", item.getPlayContent ().getContentId () );
			intent.putExtra ( "CATEGORY", item.getName () );

			// The gallery is checked first, so if both views are set its position wins. Its raw
			// position is mapped through getActualPosition to an item index. In portrait, the
			// grid's first visible row is used instead.
			if ( category_gallery != null ) {
				int pos = category_gallery.getCurrentPosition ();
				pos = categoryAdapter.getActualPosition ( pos );
				intent.putExtra ( "firstGridPosition", pos );
			} else if ( marquee_listview != null ) {
				intent.putExtra ( "firstGridPosition", marquee_listview.getFirstVisiblePosition () );
			}

			ApplicationHelper.setCurrentScreen ( "FeaturedInfoPanelActivity" );
			startActivity ( intent );
		}
	}

    @Override
    protected void setupUI () {
		// All view work is posted to the UI thread, so setupUI may be called from any thread, but
		// getActivity() must be non-null when it runs.
		getActivity ().runOnUiThread ( new Runnable () {
			@Override
			public void run () {
				final ApplicationHelper application = (ApplicationHelper) getActivity ().getApplication ();
				marqueeAdapter = getMarqueeAdapter();
				categoryAdapter = getCategoryAdapter();
			
				marquee_viewFlipper = (ViewFlipper ) getActivity ().findViewById ( R.id.fragment_featured_marquee_flipper );
				content_viewFlipper = (ViewFlipper ) getActivity ().findViewById ( R.id.fragment_featured_viewflipper_content_holder );
	
				// Clearing the flipper keeps a repeated setup from stacking a second set of
				// marquee pages.
				if ( marquee_viewFlipper != null )
					marquee_viewFlipper.removeAllViews ();
	
				// Both adapters need at least one real item; if either is empty, the catalog error
				// dialog below is shown instead.
				if ( marqueeAdapter.getActualCount () > 0 && categoryAdapter.getActualCount () > 0 ) {
	
					if ( content_viewFlipper != null ) {
						content_viewFlipper.setDisplayedChild ( 0 );
	
						int orientation = getResources ().getConfiguration ().orientation;
	
						if ( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
							marquee_viewFlipper.setInAnimation (  AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in) );
							marquee_viewFlipper.setOutAnimation (  AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out) );

							category_gallery = (CategoryCarouselItemGallery ) getActivity ().findViewById ( R.id.fragment_featured_category_gallery );
							category_gallery.setCarouselItemGalleryCallbacks ( FeaturedFragment.this );
							category_gallery.setCallbackDuringFling ( false );
	
							btn_marquee_left = ( ImageButton ) getActivity ().findViewById ( R.id.fragment_featured_btn_marquee_left );
							btn_marquee_right = ( ImageButton ) getActivity ().findViewById ( R.id.fragment_featured_btn_marquee_right );

							// Each category change is queued. 500 ms later, only the newest queued
							// category is reported, and only if mNav marks a user navigation. For
							// example, changes A, B and C within that window lead the first
							// delayed run to report C and clear the queue, and later runs then
							// find mNav false.
							categoryAdapter.setOnValueChangedListener ( new CategoryCarouselItemAdapter.OnPromotedCategoryChangeListener () {
								@Override
								public void onPromotedCategoryChange ( final String category ) {
									mPromotedCategory.add ( category );
									final Handler handler = new Handler ();

									handler.postDelayed ( new Runnable () {
										@Override
										public void run () {
											if ( mNav ) {
												if ( mPromotedCategory.size () != 0 ) {
													PromotedContentFragmentReporting.getInstance ()
														.reportSubNav ( mPromotedCategory.get ( mPromotedCategory.size () - 1 ) );
													mPromotedCategory.clear ();
												}
	
												mNav = false;
											}
										}
									}, 500 );
								}
							} );

							btn_marquee_left.setOnClickListener ( new View.OnClickListener () {
								@Override
								public void onClick ( View v ) {
									// Fades are set again because onItemSelected clears them for
									// direct jumps. Moving the gallery by one then fires
									// onItemSelected, which finds the flipper already on the
									// matching page.
									mNav = true;
									marquee_viewFlipper.setInAnimation (  AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in) );
									marquee_viewFlipper.setOutAnimation (  AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out) );

									marquee_viewFlipper.showPrevious ();
									category_gallery.setSelection ( category_gallery.getSelectedItemPosition () - 1, true );
								}
							} );
	
							btn_marquee_right.setOnClickListener ( new View.OnClickListener () {
								@Override
								public void onClick ( View v ) {
									mNav = true;
									marquee_viewFlipper.setInAnimation (  AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in) );
									marquee_viewFlipper.setOutAnimation (  AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out) );

									marquee_viewFlipper.showNext ();
									category_gallery.setSelection ( category_gallery.getSelectedItemPosition () + 1, true );
								}
							} );
	
							// One flipper page is added per real marquee item, so child index i
							// matches the indexes returned by getActualPosition.
							for ( int i = 0; i < marqueeAdapter.getActualCount (); i++ ) {
								marquee_viewFlipper.addView ( marqueeAdapter.getView ( i, null, marquee_viewFlipper ) );
							}
	
							category_gallery.setAdapter ( categoryAdapter );
							category_gallery.setCarouselItemGalleryCallbacks ( FeaturedFragment.this );
							category_gallery.setCallbackDuringFling ( false );
							// This keeps the flipper on the gallery's selected item, jumping
							// without animation when they differ. It also moves the highlight.
							// mNav is set only when a previous view existed, so the very first
							// selection during setup is not reported as navigation.
							category_gallery.setOnItemSelectedListener ( new AdapterView.OnItemSelectedListener () {
								@Override
								public void onItemSelected ( AdapterView < ? > parent, View view, int position, long id ) {
									AppLogger.d ( TAG, "marquee_viewFlipper.getDisplayedChild(): " + marquee_viewFlipper.getDisplayedChild () );
									category_gallery.setCurrentPosition ( position );
	
									if ( marquee_viewFlipper.getDisplayedChild () != categoryAdapter.getActualPosition ( position ) ) {
										marquee_viewFlipper.setInAnimation ( null );
										marquee_viewFlipper.setOutAnimation ( null );
										marquee_viewFlipper.setDisplayedChild ( categoryAdapter.getActualPosition ( position ) );
									}
	
									if ( lastview != null ) {
										mNav = true;
										lastview.highlight ( false );
									}
	
									if ( view != null ) {
										lastview = ( Highlightable ) view;
										lastview.highlight ( true );
									}
								}
	
								@Override
								public void onNothingSelected ( AdapterView < ? > arg0 ) {
	
								}
							} );
							// A current position of 0 is treated as unset and replaced by the
							// adapter's initial position, so a real position 0 also restarts at
							// the initial position.
							category_gallery.setSelection ( category_gallery.getCurrentPosition () == 0 ? categoryAdapter.getInitialPosition () : category_gallery.getCurrentPosition () );
						} else if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
							marquee_listview = (GridView ) getActivity ().findViewById ( R.id.fragment_featured_marquee_listview );
							marquee_listview.setAdapter ( marqueeAdapter );
							// Portrait uses the grid instead of the flipper and scrolls it to the
							// adapter's return position.
							marquee_listview.setSelection ( marqueeAdapter.getReturnPosition () );

							// On normal or small screens, the affiliate logo is loaded with
							// Picasso only when a restored affiliate has a logo URL and the device
							// is online. When offline, it leaves a breadcrumb and asks
							// HomeActivity to show the connection-lost message.
							if ( isNormalOrSmallScreen ) {
								RelativeLayout adobe_affiliate_logo_layout = ( RelativeLayout ) getActivity ().findViewById ( R.id.adobe_affiliate );
								adobe_affiliate_logo_layout.setBackgroundDrawable ( null );
								ImageView imgView = ( ImageView ) getActivity ().findViewById ( R.id.img_affiliate );
								MvpdAffiliate affiliate = application.restoreAffiliate ();

								if ( affiliate != null && !TextUtils.isEmpty ( affiliate.getLogoUrl () ) ) {
									if ( D3Utils.isConnectedToInternet ( getActivity () ) ) {
										Picasso.with ( getActivity () )
											.load ( affiliate.getLogoUrl () )
											.into ( imgView );
									} else {
										ReportingUtil.leaveBreadcrumb ( TAG, "setupUI - ConnectionLost" );
										( ( HomeActivity ) getActivity () ).tryShowConnectionLostMessage ();
									}
								}
							}
						}
					}

					// This runs in either orientation. A first-time user who is not logged in gets
					// the wizard with FIRST_TIME_USER. A logged-in user whose cached security
					// marks them as new gets AUTO_LOGGED_NEW_USER.
					boolean isFirsttimeuser = application.isFirsttimeUser();

					boolean isLogin = application.isLogin();

					if (!isLogin && isFirsttimeuser) {
						Intent intent = new Intent(getActivity(), WizardActivity.class);
						intent.putExtra("FIRST_TIME_USER",true);
						startActivity(intent);
					} else if (isLogin && application.getCachedUserSecurity().isNewUser()) {
						Intent intent = new Intent(getActivity(), WizardActivity.class);
						intent.putExtra("AUTO_LOGGED_NEW_USER",true);
						startActivity(intent);
					}

					tryScrollCollectionView();
				} else {
					showServerErrorDialog ( com.lormevio.d3.android.common.util.TextUtils.getString ( FeaturedFragment.this.getActivity ().getApplicationContext (), R.string.catalog_error ), true );
				}
			}
		} );
	}
}
