/*
 * Builds each category carousel cell from the folded promoted item, choosing a featured or an
 * originals cell by the type string. Each getView first reports the item's name to the change
 * listener. It then sets the title, falling back to the play content's title when the name is null
 * or empty, and wires "see more" to onMoreInfoClicked. Featured cells also reset to title mode and
 * load their image through Picasso when online, or ask the hosting activity to show a
 * connection-lost message.
 */
package com.lormevio.d3.android.common.carousel;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.fragment.PromotedContentFragment;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.util.AppLogger;

public class CategoryCarouselItemAdapter extends BasePlaylistInfiniteScrollAdapter {

    private static final String TAG = CategoryCarouselItemAdapter.class.getSimpleName();
    private OnPromotedCategoryChangeListener mOnPromotedCategoryChangeListener;

    public interface OnPromotedCategoryChangeListener {
        void onPromotedCategoryChange(String newCategory);
    }

    public CategoryCarouselItemAdapter(PromotedContentFragment promotedContentFragment, String playListTypeFeatures) {
        super(promotedContentFragment, playListTypeFeatures);
	}

    public void setOnValueChangedListener(OnPromotedCategoryChangeListener listener) {
        mOnPromotedCategoryChangeListener = listener;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        AppLogger.d(TAG, "Getting View: "+position+" - "+getActualPosition(position));
        // This fires for every cell that gets bound, not only the selected one, so the last name
        // reported belongs to whichever position was bound last.
        if (mOnPromotedCategoryChangeListener != null
                && promotedItems != null
                && promotedItems.get(getActualPosition(position)) != null) {
            mOnPromotedCategoryChangeListener.onPromotedCategoryChange(promotedItems.get(getActualPosition(position)).getName());
        }
		RelativeLayout view;
		// This compares references. It matches TYPE_FEATURED and the interned literal "FEATURES"
		// passed by FeaturedCategoryAdapter, but an equal string built at runtime would fall into
		// the originals branch.
		if (type==TYPE_FEATURED) {
            FeaturedCategoryCarouselItemView featuredView;
			if (convertView==null) {
				featuredView = new FeaturedCategoryCarouselItemView(parent.getContext());
			} else {
				// One adapter instance always takes a single branch, so a recycled view is always
				// the class this branch creates and the cast holds.
				featuredView = (FeaturedCategoryCarouselItemView) convertView;
			}

			view = featuredView;

			featuredView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (promotedItems.get(getActualPosition(position)) != null) {
				String title = promotedItems.get(getActualPosition(position)).getName();
                if (title == null || title.isEmpty()) {
                    title = promotedItems.get(getActualPosition(position)).getPlayContent().getTitle();
                }
                featuredView.setTitleTxt(title);
            }

            // Binding always forces title mode, which hides the more text and its click mask, so a
            // recycled cell that was highlighted starts plain.
            featuredView.setMoreTxt("SEE MORE");
            featuredView.setTitleMode();
            // The listener captures the final position and resolves the item through modulo when
            // the click happens.
            featuredView.setSeeMoreOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playlistInfiniteScrollAdapterCallbacks!=null) {
                        playlistInfiniteScrollAdapterCallbacks.onMoreInfoClicked(promotedItems.get(getActualPosition(position)));
                    }
                }
            });


            AppLogger.e(TAG, "CONC_ID "+promotedItems.get(getActualPosition(position)).getPlayContent().getContentId());
			if (parentFragment!=null) {
                FragmentActivity activity = parentFragment.getActivity();
                if (activity!=null) {
                    // The image is loaded only while connected; offline, only activities extending
                    // BaseActionBarActivity are asked to show the message.
                    if (D3Utils.isConnectedToInternet(activity)) {
                        String url = ImageHelper.getFeaturedCarousalURL(promotedItems.get(getActualPosition(position)).getPlayContent().getContentId());
                        Picasso.with(activity).load(url).into(featuredView.getImageView());
                    }
                    else if (activity instanceof BaseActionBarActivity)
                    {
                        ReportingUtil.leaveBreadcrumb (TAG, "getView - ConnectionLost");
                        ((BaseActionBarActivity) activity).tryShowConnectionLostMessage();
                    }

                }
			}
		} else {
            OriginalsCategoryCarouselItemView originalsView;
            if (convertView==null) {
                originalsView = new OriginalsCategoryCarouselItemView(parent.getContext());
            } else {
                originalsView = (OriginalsCategoryCarouselItemView) convertView;
            }

			view = originalsView;

            // Unlike the featured branch, this reads the item without a null check.
            String title = promotedItems.get(getActualPosition(position)).getName();
            if (title == null || title.isEmpty()) {
                title = promotedItems.get(getActualPosition(position)).getPlayContent().getTitle();
            }
            originalsView.setTitleTxt(title);

            originalsView.setSeeMoreOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (playlistInfiniteScrollAdapterCallbacks!=null) {
						playlistInfiniteScrollAdapterCallbacks.onMoreInfoClicked(promotedItems.get(getActualPosition(position)));
					}
				}
			});

        }

		return view;
	}

}
