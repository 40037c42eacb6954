/*
 * Represents one marquee carousel slide. It inflates one of two item layouts into itself according
 * to the type string, keeps the child views it finds, and exposes setters that callers use to fill
 * text, toggle visibility and attach click listeners. Most setters check their view for null
 * first, so a view whose id is absent from the inflated layout turns the call into a no-op. It can
 * also load a serialized list of positions from shared preferences into a field.
 */
package com.lormevio.d3.android.common.carousel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.util.ObjectSerializer;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;

import java.io.IOException;
import java.util.ArrayList;

public class MarqueeCarouselItemView extends RelativeLayout {
    /**
     * Name of the private shared preferences file that getStoredPosition reads the serialized
     * position list from.
     */
    public static final String PREFS_NAME = "item_positions";

    private ImageButton btn_play;
    private Button btn_see_more;
    private Context context;
    private ImageView img_backgroud;
    private RelativeLayout layout_holder_title;
    private String position = "-1";
    private TextView play_txt;
    private TextView txt_title;
    private TextView featured_txt_title;
    private TextView episode_count_txt;
    private ArrayList<String> currentPositions;
    /**
     * Chooses the layout in initializeLayout. It stays null when the AttributeSet constructor is
     * used, so items inflated from XML get the non-featured layout.
     */
    private String type;

    public MarqueeCarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public MarqueeCarouselItemView(Context context, String type) {
        super(context);
        // This must be assigned before initializeLayout runs, because the layout choice reads it.
        this.type = type;
        initializeLayout(context);
    }

    public MarqueeCarouselItemView(Context context) {
        // With no type given, the item defaults to the featured layout.
        this(context, "FEATURES");
    }

    private void initializeLayout(Context context) {
        this.context = context;
        // Any type other than exactly "FEATURES", including null, inflates the other layout.
        // Passing this as the root attaches the inflated views as direct children of this view.
        if("FEATURES".equals(type)) {
            ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.marquee_carousel_item_featured, this);
        }else{
            ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.marquee_carousel_item_original, this);
        }
        // findViewById returns null for ids the inflated layout lacks, and the null checks in the
        // setters below depend on that.
        this.layout_holder_title = (RelativeLayout) findViewById(R.id.marquee_carousel_item_holder_title);
        this.btn_play = (ImageButton) findViewById(R.id.marquee_carousel_item_btn_play);
        this.play_txt = (TextView) findViewById(R.id.marquee_carousel_item_play_txt);

        this.img_backgroud = (ImageView) findViewById(R.id.marquee_carousel_item_img_backgroud);
        this.txt_title = (TextView) findViewById(R.id.marquee_carousel_item_txt_title);
        this.episode_count_txt = (TextView) findViewById(R.id.marquee_carousel_item_txt_episode_count);
        this.featured_txt_title = (TextView) findViewById(R.id.marquee_carousel_item_featured_txt_title);
        this.btn_see_more = (Button) findViewById(R.id.marquee_carousel_item_btn_see_more);
    }

    /**
     * Reads the list stored under the key "positions". When the key is absent, the default is a
     * serialized empty list, so deserializing gives an empty list rather than null. An IOException
     * is printed and leaves currentPositions as it was before the read: the empty list created
     * above, or the earlier list.
     */
    public void getStoredPosition() {
        if (this.currentPositions == null) {
            this.currentPositions = new ArrayList<String>();
        }
        SharedPreferences prefs = this.context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
        try {
            // The cast holds only if the stored value was serialized from a list of strings.
            this.currentPositions = (ArrayList<String>) ObjectSerializer.deserialize(prefs
                    .getString("positions", ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ImageView getImageView() {
        return this.img_backgroud;
    }

    /**
     * This setter has no null check, so it needs the background image id to be present in the
     * inflated layout.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.img_backgroud.setScaleType(scaleType);
    }

    public void setSeeMoreOnClickListener(OnClickListener onClickListener) {
        if (this.btn_see_more != null) {
            this.btn_see_more.setOnClickListener(onClickListener);
        }
    }

    /**
     * The play button and its text label get the same listener, so tapping either one runs the
     * same action.
     */
    public void setPlayOnClickListener(OnClickListener onClickListener) {
        if (this.btn_play != null) {
            this.btn_play.setOnClickListener(onClickListener);
        }
        if (this.play_txt != null) {
            this.play_txt.setOnClickListener(onClickListener);
        }
    }

    public void setTitleText(String titleTxt) {
        if (this.txt_title != null) {
            // When either provider check is true, the title is shown upper-cased; otherwise it is
            // shown as given. In the upper-cased case titleTxt must be non-null, since toUpperCase
            // is called on it.
            if(Providers.isEncore()){
                this.txt_title.setText(titleTxt.toUpperCase());
            }else if(Providers.isMovieplex()){
                this.txt_title.setText(titleTxt.toUpperCase());
            } else {
                this.txt_title.setText(titleTxt);
            }
        }
    }

    public void setFeaturedTitleText(String titleTxt) {
        if (this.featured_txt_title != null) {
            this.featured_txt_title.setText(titleTxt);
        }
    }

    public void showFeaturedTitleText(boolean isVisible) {
        if (this.featured_txt_title != null) {
            // GONE removes the view from the layout so its siblings close the gap, unlike
            // INVISIBLE, which keeps the space.
            this.featured_txt_title.setVisibility(isVisible ? View.VISIBLE : GONE);
        }
    }

    public void setPlayTxt(String txt) {
        if (this.play_txt != null) {
            this.play_txt.setText(txt);
        }
    }

    public void setEpisodeCountText(String txt) {
        if (this.episode_count_txt != null) {
            this.episode_count_txt.setText(txt);
        }
    }

    public void showEpisodeText(boolean isVisible) {
        if (this.episode_count_txt != null) {
            this.episode_count_txt.setVisibility(isVisible ? View.VISIBLE : GONE);
        }
    }

    /**
     * Resume is signalled through the play button's selected state rather than through a separate
     * view, so state-aware drawables on the button decide how it looks.
     */
    public void showResume(boolean show) {
        if (this.btn_play != null) {
            this.btn_play.setSelected(show);
        }
    }

    public void showTitleHolder(boolean show) {
        if (this.layout_holder_title != null) {
            this.layout_holder_title.setVisibility(show ? View.VISIBLE : GONE);
        }
    }

    public void showPlayTxt(boolean isVisible) {
        if (this.play_txt != null) {
            this.play_txt.setVisibility(isVisible ? View.VISIBLE : GONE);
        }
    }

    public void showPlayButton(boolean show) {
        if (this.btn_play != null) {
            this.btn_play.setVisibility(show ? View.VISIBLE : GONE);
        }
    }
}
