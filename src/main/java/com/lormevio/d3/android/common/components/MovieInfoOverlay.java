/*
 * A panel for one PlayContent item: it shows the title, either a series line or a
 * year/rating/runtime row, a two-line synopsis ending in a styled "More Info" tail, and artwork,
 * and it passes taps to one listener. A caller hands it an item through setMovieInfo, which sizes
 * the title and synopsis for the current orientation, fills the text views, and then trims the
 * synopsis once layout has run. It shows a placeholder image and loads the artwork with Picasso
 * only while the device is online. Taps are dropped until a listener is given through
 * setListener(MovieInfoOverlayListener).
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.FontFactory;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContent.ContentType;
import com.alroto.android.util.AppLogger;

public class MovieInfoOverlay extends RelativeLayout {

    /**
     * The non-breaking space keeps the two words on one line. adjustTextLength also checks that
     * the synopsis still ends with this string's plain text.
     */
    private static final CharSequence moreInfo =  "More\u00A0Info" ;
    /**
     * Built once in initializeLayout. It is appended again on every trimming pass in
     * adjustTextLength.
     */
    private SpannableString moreInfoSpan;
    /**
     * Public and overwritten by getFormattedTitle on each setMovieInfo call.
     */
    public String aTitle;


    /**
     * Tapping the panel background calls details, the close button calls close, and both the image
     * and the play button call play.
     */
    public interface MovieInfoOverlayListener {
        void onMovieInfoOverlayCloseClicked();

        void onMovieInfoOverlayDetailsClicked();

        void onMovieInfoOverlayPlayClicked();
    }

    private MovieInfoOverlayListener listener;
    private static final String TAG = MovieInfoOverlay.class.getName();
    /**
     * Static, so all instances share it. It holds whichever width the last setMovieInfo call chose
     * for its orientation.
     */
    private static int WIDTH_INIT;

    public TextView mTitle;
    public EllipsizedFontAwareTextView mRating;
    public TextView mRuntime;
    public TextView mReleaseYear;
    public TextView mSeriesName;
    public FontAwareTextView mTitleSynopsis;

    public ImageView mImageView;
    private LinearLayout mInfoViewMeta;
    private Button mBtn_play;

    private ImageButton mInfoCloseBtn;

    private Context mContext;

    public MovieInfoOverlay(Context context) {
        super(context);
        mContext = context;
        initializeLayout(context);
    }

    public MovieInfoOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initializeLayout(context);
    }

    public MovieInfoOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initializeLayout(context);
    }

    /**
     * Runs from every constructor. The views must be found here before setListener attaches
     * handlers to them, and the span must exist before setMovieInfo appends it.
     */
    private void initializeLayout(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.movie_info_overlay, this);

        mTitle = (TextView) findViewById(R.id.infoViewTitle);
        mSeriesName = (TextView) findViewById(R.id.infoViewSeriesName);
        mImageView = (ImageView) findViewById(R.id.infoViewImage);
        mReleaseYear = (TextView) findViewById(R.id.infoViewReleaseYr);
        mRating = (EllipsizedFontAwareTextView) findViewById(R.id.infoViewRating);
        mRuntime = (TextView) findViewById(R.id.infoViewRuntime);
        mTitleSynopsis = (FontAwareTextView) findViewById(R.id.infoViewSynopsis);
        mInfoCloseBtn = (ImageButton) findViewById(R.id.btnCloseInfo);
        mBtn_play = (Button) findViewById(R.id.playButton);
        mInfoViewMeta = (LinearLayout) findViewById(R.id.infoViewMeta);

        moreInfoSpan = createMoreInfoSpan(context);


        setListener();
    }


    /**
     * Each handler reads listener when the click happens, so the listener can be set or replaced
     * after construction.
     */
    private void setListener() {
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMovieInfoOverlayDetailsClicked();
                }
            }
        });

        mInfoCloseBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMovieInfoOverlayCloseClicked();
                }
            }
        });

        mImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMovieInfoOverlayPlayClicked();
                }
            }
        });

        mBtn_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMovieInfoOverlayPlayClicked();
                }
            }
        });
    }


    /**
     * The width is set before any text, so the synopsis is laid out at the width for this
     * orientation. adjustTextLength must come after setText because it captures the current text
     * as the untrimmed synopsis.
     */
    public void setMovieInfo(PlayContent cci, boolean showResume) {
        int orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WIDTH_INIT = (int) getResources().getDimension(R.dimen.movie_info_overlay_synopsis_width_land);
            mTitle.setWidth(WIDTH_INIT);
            mTitleSynopsis.setWidth(WIDTH_INIT);
        } else {
            WIDTH_INIT = (int) getResources().getDimension(R.dimen.movie_info_overlay_synopsis_width_port);
            mTitle.setWidth(WIDTH_INIT);
            mTitleSynopsis.setWidth(WIDTH_INIT);
         }

        mTitle.setText(getFormattedTitle(cci));
        mTitle.setMaxLines(1);
        getFormattedInfo(cci);

        mTitleSynopsis.setText(cci.getLogLine(), TextView.BufferType.SPANNABLE);
        AppLogger.i(TAG,"mTitleSynopsis "+cci.getLogLine());
        adjustTextLength(mTitleSynopsis, 2);

        // The placeholder stays up until Picasso fills the view. When offline, no request is made
        // and the placeholder remains.
        mImageView.setImageResource(R.drawable.black_box);
        showResume(showResume);

        AppLogger.i(TAG, "mImageView " + mImageView);
        final String imageUrl = ImageHelper.getMiniInfoOverlay(cci.getContentId());
        AppLogger.i(TAG, "imageUrl " + imageUrl);

        Context activity = getContext();
        // In the offline branch the context is cast to BaseActionBarActivity, so the overlay has
        // to be hosted by one of those activities.
        if (D3Utils.isConnectedToInternet(activity)) {
            Picasso.with(activity).load(imageUrl).into(mImageView);
        } else {
            ReportingUtil.leaveBreadcrumb(TAG, "setMovieInfo - ConnectionLost");
            ((BaseActionBarActivity) activity).tryShowConnectionLostMessage();
        }


    }

    /**
     * For an EPISODE titled "Show - S1 - Pilot", the text after the last dash is " Pilot", which
     * trims to "Pilot". With no dash, lastIndexOf returns -1, so the substring starts at 0 and the
     * whole title is kept, only trimmed.
     */
    private String getFormattedTitle(PlayContent contentItem) {
         aTitle = contentItem.getTitle();

        if (contentItem.getContentTypeEnum() == ContentType.EPISODE) {
            // Episode titles carry a prefix; keep only the part after the last dash
            aTitle = aTitle.substring(aTitle.lastIndexOf("-") + 1,aTitle.length());
            aTitle = aTitle.trim();
            return aTitle;
        } else {
            return aTitle;
        }
    }

    /**
     * Fills views and returns nothing. An episode shows its series name. Series, season and
     * series-with-season items show their own title. In both cases the metadata row is hidden.
     * Every other type shows year, rating and runtime instead.
     */
    private void getFormattedInfo(PlayContent cci) {
        if ((cci.getContentTypeEnum() == ContentType.EPISODE) ||
                (cci.getContentTypeEnum() == ContentType.SERIES) ||
                (cci.getContentTypeEnum() == ContentType.SEASON)  ||
                (cci.getContentTypeEnum() == ContentType.SERIES_WITH_SEASON))  {

            if (cci.getContentTypeEnum() == ContentType.EPISODE) {
                mSeriesName.setText(
                        cci.getSeriesName()
                );
            } else {
                mSeriesName.setText(
                        cci.getTitle()
                );
            }

            mInfoViewMeta.setVisibility(View.GONE);
            mSeriesName.setVisibility(View.VISIBLE);
        } else {
            mInfoViewMeta.setVisibility(View.VISIBLE);
            mSeriesName.setVisibility(View.GONE);
            mReleaseYear.setText(cci.getReleaseYear());
            mRating.setText(RatingsUtil.getFormattedRating(cci.getMpaaRating()));
            mRuntime.setText(FormatUtil.getFormattedRunTime(cci.getRuntime()));
        }
    }

    public void setListener(MovieInfoOverlayListener movieInfoOverlayListener) {
        listener = movieInfoOverlayListener;
    }

    /**
     * Marks the play button as selected when showResume is true. The null check covers a layout
     * without that button.
     */
    public void showResume(boolean showResume) {
        if (mBtn_play != null) {
            mBtn_play.setSelected(showResume);
        }
    }

    private void adjustTextLength(final TextView tv, final int maxLine) {

        final CharSequence synopsisStr = tv.getText();

        ViewTreeObserver vto = tv.getViewTreeObserver();

        tv.setText(TextUtils.concat(tv.getText(), "   ", moreInfoSpan ));


        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removed first so this runs once per call, even though setText below can start
                // another layout.
                obs.removeGlobalOnLayoutListener(this);

                // With maxLine zero or less, only the first line is kept, minus 15 characters, and
                // no tail is added.
                if (maxLine <= 0)
                {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex-15).toString();

                    tv.setText(text);

                }
                else if (tv.getLineCount() > maxLine)
                {
                    // Shorten the synopsis until it fits and still ends with the "More Info" span
                    int correction = 15;
                    do{
                        int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        String trimmedText = synopsisStr.subSequence(0, Math.max(0, lineEndIndex-correction)).toString() + "...";
                        tv.setText((TextUtils.concat(trimmedText, "   ", moreInfoSpan)));
                        correction = correction + 3;
                    }while (tv.getLineCount() > maxLine  || !tv.getText().toString().endsWith(moreInfo.toString()));
                }
                else if (tv.getLineCount() < maxLine)
                {
                    // Shorter text gets a fixed height of two lines, so the panel height does not
                    // shrink.
                    tv.setLines(2);
                }
            }

        });
    }

    /**
     * The indices 0 to 3 follow the order of the attribute array: color, size, font name, font
     * style. The defaults are white and 20 pixels when the MoreInfo style lacks them.
     * AbsoluteSizeSpan with false treats the size as pixels. Every span covers the whole string.
     */
    private SpannableString createMoreInfoSpan(Context context){
        moreInfoSpan = new SpannableString(moreInfo);
        TypedArray array = mContext.obtainStyledAttributes(R.style.MoreInfo,
                new int[] {android.R.attr.textColor,android.R.attr.textSize,R.attr.fontName,R.attr.fontStyle});
        int mBackColor = array.getColor(0, Color.WHITE );
        int mFontSize = array.getDimensionPixelSize(1, 20);
        String mFontName = array.getString(2);
        String mFontStyle = array.getString(3);
        Typeface mTypeface = FontFactory.getFont(mContext, mFontName, mFontStyle);
        moreInfoSpan.setSpan(new ForegroundColorSpan(mBackColor), 0, moreInfo.length(), 0);
        moreInfoSpan.setSpan(new AbsoluteSizeSpan(mFontSize, false), 0, moreInfo.length(), 0);
        moreInfoSpan.setSpan(new CustomTypefaceSpan(mTypeface), 0, moreInfo.length(), 0);
        array.recycle();

        return  moreInfoSpan;
    }
}
