/*
 * Shows one content item as a tile in the featured panel grid and passes taps to a listener. The
 * constructor inflates the gridview_item layout into this frame and wires clicks on the box art
 * and the play button. It sizes the free sash, and then setData copies fields from the PlayContent
 * and fills the views. A tap asks the listener to play the item when setSelected(true) was last
 * applied, and to select it otherwise. Box art loads with Picasso from a collection overlay URL
 * when online; offline, the activity is asked to show its connection-lost message.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;

class FeaturedItem extends FrameLayout implements View.OnClickListener {
    private static final String TAG = FeaturedItem.class.getName();

    /**
     * Package-private so FeaturedInfoPanelReporting can read playcontent and title straight from
     * the tile.
     */
    PlayContent playcontent;
    String synopsis;
    String contentId;
    String releaseYear;
    String rating;
    int runTime;
    String title;
    String thumbnail;
    TextView seasonHeader;
    /**
     * Set only by setSelected; the isSelected argument of the constructor and setData drives
     * showResume instead.
     */
    private boolean isSelected;
    private FeaturedItemListener mListener;

    ImageView mImageView, mFree_sash;
    ImageButton mPlayButton;
    TextView mTextView;
    TextView mEpisodeCount;
    ViewGroup mViewGroup;

    public FeaturedItem(Context context, ViewGroup viewGroup, FeaturedInfoPanelActivity listener,
                        PlayContent item, boolean isSelected, boolean showFreeSash) {
        // Passes null attributes, as when the view is built in code rather than inflated from XML.
        this(context, null, viewGroup, listener, item, isSelected, showFreeSash);
    }

    public String getContentID() {
        return contentId;
    }

    public FeaturedItem(Context context, AttributeSet attrs, ViewGroup viewGroup,
                        FeaturedInfoPanelActivity listener, PlayContent item,
                        boolean isSelected, boolean showFreeSash) {
        super(context, attrs);
        this.mViewGroup = viewGroup;
        this.mListener = listener;
        this.playcontent = item;
        // The layout must be inflated first, because setData writes into the views that
        // initializeLayout looks up.
        initializeLayout(context);
        setData(item, isSelected, showFreeSash);
    }

    private void initializeLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.gridview_item, this);
        mImageView = findViewById(R.id.gridBoxArt);
        mPlayButton = findViewById(R.id.playButton);
        mTextView = findViewById(R.id.gridBoxArtName);
        mTextView.setMaxLines(1);

        mEpisodeCount = findViewById(R.id.episodeCount);
        // The episode count view is checked for null, unlike the others, so a layout without it
        // still works.
        if (mEpisodeCount != null) {
            mEpisodeCount.setMaxLines(1);
        }

        mFree_sash = findViewById(R.id.freeSash);
        seasonHeader = findViewById(R.id.txtSeasonHdr);
        mImageView.setImageResource(R.drawable.black_box);
        mImageView.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        resizeSash();
    }

    public void setData(PlayContent item, boolean isSelected, boolean isFree) {
        this.playcontent = item;
        // Stored as a string and parsed back to an int by setImage to build the image URL.
        this.contentId = String.valueOf(item.getContentId());
        this.title = getEpisodeTitleWithoutSeriesName(item);
        this.synopsis = item.getLogLine();
        this.releaseYear = item.getReleaseYear();
        this.rating = item.getMpaaRating();
        this.runTime = item.getRuntime();

        setImage(R.drawable.black_box); // set a place holder first
        setImage(contentId);
        setTitle(title);
        // The header is always filled, e.g. season 2 gives "Season 2"; showSeason and clearHeader
        // adjust it later.
        seasonHeader.setText("Season " + item.getSeasonNumber());
        showResume(isSelected);
        showFreeSash(isFree);
    }

    /**
     * Strips a leading series name from an episode title. With series "Lost", "Lost: Pilot" finds
     * the colon at index 4 and returns "Pilot", and "Lost Pilot" has no colon, so it cuts the
     * first 4 characters and trims to "Pilot". The colon search starts after the series name, and
     * titles not starting with it are returned unchanged.
     */
    String getEpisodeTitleWithoutSeriesName(PlayContent ep) {
        String title = ep.getTitle();
        String seriesName = ep.getSeriesName();
        if (seriesName != null && !TextUtils.isEmpty(seriesName) && title.startsWith(seriesName)) {
            int nameLen = seriesName.length();
            int colonIndex = title.indexOf(":", nameLen);
            if (colonIndex != -1) {
                title = title.substring(colonIndex + 1).trim();
            } else {
                title = title.substring(nameLen).trim();
            }
        }
        return title;
    }

    private void resizeSash() {
        // The sash is a square whose side is the image height divided by 1.5, truncated, e.g. 300
        // px gives 200 px; the sash's parent must be a RelativeLayout for the cast below.
        int size = (int) (mImageView.getLayoutParams().height / 1.5f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFree_sash.getLayoutParams();
        params.height = size;
        params.width = size;
        mFree_sash.setLayoutParams(params);
    }

    private void setImage(String id) {
        Context context = getContext();
        String imageUrl = ImageHelper.getCollectionsOverlay(Integer.parseInt(id));
        // When offline no load is started, so the black placeholder set just before stays visible.
        if (D3Utils.isConnectedToInternet(context)) {
            Picasso.with(context).load(imageUrl).into(mImageView);
        } else if (context != null && context instanceof BaseActionBarActivity) {
            ReportingUtil.leaveBreadcrumb(TAG, "setImage - " + "ConnectionLost message");
            ((BaseActionBarActivity) context).tryShowConnectionLostMessage();
        }
    }

    private void setImage(int resId) {
        mImageView.setImageResource(resId);
    }

    private void setTitle(String title) {
        if (mTextView != null) {
            mTextView.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        AppLogger.d(FeaturedInfoPanelActivity.class.getSimpleName(), "isSelected " + isSelected + "    " + contentId + "     " + title + "   " + playcontent.getTitle());
        // Both the box art and the play button route here, so either one selects the tile or, once
        // selected, plays it.
        if (isSelected) {
            if (mListener != null) {
                mListener.onFeaturedItemPlay(this);
            }
        } else {
            if (mListener != null) {
                mListener.onFeaturedItemSelect(this);
            }
        }

    }

    @Override
    public void setSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps the button's space, so the tile layout does not shift
        // when selection changes.
        if (selected) {
            mPlayButton.setVisibility(View.VISIBLE);
        } else {
            mPlayButton.setVisibility(View.INVISIBLE);
        }
        this.isSelected = selected;

    }

    /**
     * Uses the play button's own selected state, which is separate from this tile's isSelected
     * flag.
     */
    public void showResume(boolean show) {
        if (mPlayButton != null) {
            mPlayButton.setSelected(show);
        }
    }

    public void showSeason(boolean show) {
        seasonHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the text is replaced with a single space; the header's visibility is left to
     * showSeason.
     */
    public void clearHeader() {
        seasonHeader.setText(" ");
    }

    private void showFreeSash(boolean show) {
        mFree_sash.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Implemented by the hosting activity; select is called for unselected tiles and play for
     * selected ones.
     */
    public interface FeaturedItemListener {
        void onFeaturedItemSelect(FeaturedItem item);

        void onFeaturedItemPlay(FeaturedItem item);
    }
}
