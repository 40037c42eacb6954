/*
 * Builds the large marquee cells from the folded promoted item. Each getView hides the resume,
 * play text and episode text, shows the title holder only for the featured type, and shows the
 * play button only for movies and episodes. The whole cell forwards clicks to onItemClicked, see
 * more to onMoreInfoClicked, and play to onPlayClicked, each through the fragment's callbacks. The
 * image starts as a black placeholder and is then loaded through Picasso; on normal and small
 * screens this happens only while online, and otherwise a connection-lost message is requested.
 */
package com.lormevio.d3.android.common.carousel;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.fragment.PromotedContentFragment;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PromotedItem;
import com.alroto.android.util.AppLogger;

import java.util.HashMap;

public class MarqueeCarouselItemAdapter extends BasePlaylistInfiniteScrollAdapter {

    private static final String TAG = MarqueeCarouselItemAdapter.class.getSimpleName();

    private Handler mDelayHander = new Handler();
    int getViewCount = 0;

    protected HashMap<String, String> eventproperties;

    public MarqueeCarouselItemAdapter(PromotedContentFragment promotedContentFragment, String playListTypeFeatures) {
		super(promotedContentFragment, playListTypeFeatures);
	}

    private int returnPosition = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is resolved once here and captured for the title, the play button and the play
        // click.
        final PromotedItem item = promotedItems.get(getActualPosition(position));
		MarqueeCarouselItemView view;
		if (convertView==null) {
            view = new MarqueeCarouselItemView(parent.getContext(), type);
        } else {
            view = (MarqueeCarouselItemView) convertView;
        }

        view.showResume(false);
        // This is a reference comparison, true for TYPE_FEATURED or the interned "FEATURES"
        // literal.
        view.showTitleHolder(type == TYPE_FEATURED);

        view.setTitleText(item.getName());
        view.showPlayTxt(false);
        view.showPlayButton(item.getPlayContent().getContentTypeEnum() == PlayContent.ContentType.MOVIE ||
                item.getPlayContent().getContentTypeEnum() == PlayContent.ContentType.EPISODE);

        // getTxt returns an empty string for types other than episodes and series, such as MOVIE.
        // The play text is hidden just above anyway.
        view.setPlayTxt(getTxt(item.getPlayContent().getContentTypeEnum()));

        view.showEpisodeText(false);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if (playlistInfiniteScrollAdapterCallbacks!=null) {
                    // The cell and see-more clicks look the item up again by position when the
                    // click happens, while play uses the captured item.
                    playlistInfiniteScrollAdapterCallbacks.onItemClicked(promotedItems.get(getActualPosition(position)));
                }
			}
		});

        view.setSeeMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playlistInfiniteScrollAdapterCallbacks!=null) {
                    playlistInfiniteScrollAdapterCallbacks.onMoreInfoClicked(promotedItems.get(getActualPosition(position)));
                }
            }
        });

        view.setPlayOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (playlistInfiniteScrollAdapterCallbacks!=null) {
                    playlistInfiniteScrollAdapterCallbacks.onPlayClicked(item);
                }
			}
		});

		// The placeholder is set before the asynchronous load, so a recycled cell does not keep
		// showing the previous item's image until the new one arrives.
		view.getImageView().setImageResource(R.drawable.black_box);

        final FragmentActivity activity = parentFragment.getActivity();
        // The activity is null once the fragment is detached. In that case no image is loaded and
        // the placeholder remains.
        if(activity==null){
            AppLogger.e(TAG, "activity was destroyed!");
        } else {
            if (type == TYPE_FEATURED) {
                // On normal and small screens, for either named provider, the featured title comes
                // from the play content's title; both checks have the same effect.
                if (Providers.isEncore() && (ApplicationHelper.isNormalScreen(activity) || ApplicationHelper.isSmallScreen(activity))) {
                    view.setFeaturedTitleText(item.getPlayContent().getTitle());
                }
                if (Providers.isMovieplex() && (ApplicationHelper.isNormalScreen(activity) || ApplicationHelper.isSmallScreen(activity))) {
                    view.setFeaturedTitleText(item.getPlayContent().getTitle());
                }
            }


            // On larger screens the image loads without a connectivity check, and both provider
            // branches build the same URL.
            if (!ApplicationHelper.isNormalScreen(activity) && !ApplicationHelper.isSmallScreen(activity)) {
                if (Providers.isEncore() || Providers.isMovieplex()) {
                    String url = ImageHelper.getFeaturedMarqueeURL(item.getPlayContent().getContentId(), item.getPlayContent().getContentTypeEnum());
                    Picasso.with(activity).load(url).into(view.getImageView());
                }
                else{
                    String url = ImageHelper.getFeaturedMarqueeURL(item.getPlayContent().getContentId(), item.getPlayContent().getContentTypeEnum());
                    Picasso.with(activity).load(url).into(view.getImageView());
                }
            } else {

                if (activity != null) {

                    if (D3Utils.isConnectedToInternet(activity)) {
                        String url = ImageHelper.getFeaturedMarqueeURL(item.getPlayContent().getContentId(), item.getPlayContent().getContentTypeEnum());
                        Picasso.with(activity).load(url).into(view.getImageView());
                    } else if (activity != null && activity instanceof BaseActionBarActivity) {
                        ReportingUtil.leaveBreadcrumb(TAG, "getView - ConnectionLost");
                        ((BaseActionBarActivity) activity).tryShowConnectionLostMessage();
                    }
                }
            }
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        getViewCount++;
		return view;
	}

    public int getReturnPosition() {
        return returnPosition;
    }

    /**
     * Maps EPISODE to the episode string and both series kinds to the series string, using the
     * fragment's activity for the lookup.
     */
    private String getTxt(PlayContent.ContentType type) {
        String res = "";
        switch (type) {
            case EPISODE:
                res = TextUtils.getString(parentFragment.getActivity(), R.string.originalsPlayText_Episode);
                break;
            case SERIES:
            case SERIES_WITH_SEASON:
                res = TextUtils.getString(parentFragment.getActivity(), R.string.originalsPlayText_Series);
                break;
        }
        return res;
    }

}
