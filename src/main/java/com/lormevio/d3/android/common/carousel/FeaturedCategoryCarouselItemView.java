/*
 * A carousel cell that inflates its layout into itself and switches between two states. Title mode
 * shows the plain title and hides the overlay title, its background, the more text and the click
 * mask; more mode does the reverse. highlight drives these modes and tints the highlight strip
 * brand-colored or transparent. The see-more listener sits on the click mask, which is hidden in
 * title mode, so clicks land only while highlighted.
 */
package com.lormevio.d3.android.common.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.components.AutoFitTextView;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;

public class FeaturedCategoryCarouselItemView extends RelativeLayout implements Highlightable {
	private static final String TAG = FeaturedCategoryCarouselItemView.class.getSimpleName();
    private View highlight;
    private RelativeLayout highlight_click_mask;
    private ImageView img_backgroud;
    private TextView 		  txt_title,
                              txt_more;
    private AutoFitTextView txt_title_overlay;
    private View txt_title_overlay_bg;

    public FeaturedCategoryCarouselItemView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public FeaturedCategoryCarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }
    /**
     * Both constructors call this. Inflating with this view as the root attaches the layout's
     * children directly to this RelativeLayout before the findViewById lookups.
     */
    private void initializeLayout (Context context)	{
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.featured_category_carousel_item, this);

        highlight_click_mask=(RelativeLayout) findViewById(R.id.category_carousel_item_highlight_click_mask);
        highlight=findViewById(R.id.category_carousel_item_highlight);
        img_backgroud=(ImageView) findViewById(R.id.category_carousel_item_img_backgroud);
        txt_title=(TextView) findViewById(R.id.category_carousel_item_txt_title);
        // Both the plain and the overlay title are limited to a single line.
        txt_title.setMaxLines(1);
        txt_more=(TextView) findViewById(R.id.category_carousel_item_txt_more);
        txt_title_overlay_bg=findViewById(R.id.category_carousel_item_txt_title_overlay_bg);
        txt_title_overlay=(AutoFitTextView) findViewById(R.id.category_carousel_item_txt_title_overlay);
        txt_title_overlay.setMaxLines(1);
    }

    public ImageView getImageView(){
        return img_backgroud;
    }
    public void setScaleType(ImageView.ScaleType scaleType){
        img_backgroud.setScaleType(scaleType);
    }
    public void setTitleMode(){
        if(txt_title!=null){
            txt_title.setVisibility(View.VISIBLE);
        }
        if(txt_title_overlay!=null){
            txt_title_overlay.setVisibility(View.INVISIBLE);
        }
        if(txt_title_overlay_bg!=null){
            txt_title_overlay_bg.setVisibility(View.INVISIBLE);
        }
        if(txt_more!=null){
            txt_more.setVisibility(View.INVISIBLE);
            // The click mask's visibility follows the txt_more null check, so without a more text
            // the mask is left unchanged.
            highlight_click_mask.setVisibility(View.INVISIBLE);
        }
    }
    public void setMoreMode(){
        if(txt_title!=null){
            txt_title.setVisibility(View.INVISIBLE);
        }
        if(txt_title_overlay!=null){
            txt_title_overlay.setVisibility(View.VISIBLE);
        }
        if(txt_title_overlay_bg!=null){
            txt_title_overlay_bg.setVisibility(View.VISIBLE);
        }
        if(txt_more!=null){
            txt_more.setVisibility(View.VISIBLE);
            highlight_click_mask.setVisibility(View.VISIBLE);
        }
    }
    public void setTitleTxt(String txt){
        if(txt_title!=null){
            // For the two named providers, both titles are upper-cased; otherwise the text is
            // shown as given.
            if(Providers.isEncore())
                txt_title.setText(txt.toUpperCase());
            else if(Providers.isMovieplex())
                txt_title.setText(txt.toUpperCase());
            else
                txt_title.setText(txt);
        }
        if(txt_title_overlay!=null){
            if(Providers.isEncore())
                txt_title_overlay.setText(txt.toUpperCase());
            else if(Providers.isMovieplex())
                txt_title_overlay.setText(txt.toUpperCase());
            else
                txt_title_overlay.setText(txt);
        }
    }
    public void setMoreTxt(String txt){
        if(txt_more!=null){
            txt_more.setText(txt);
        }
    }
    public void setSeeMoreOnClickListener(OnClickListener onClickListener){
        if(txt_more!=null){
            // The listener goes on the mask rather than on the text, so the tappable area is the
            // mask's bounds.
            highlight_click_mask.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void highlight(boolean highlight) {
        if (highlight) {
            this.highlight.setBackgroundColor(getResources().getColor(R.color.brandColorFF));
            setMoreMode();
        } else {
            this.highlight.setBackgroundColor(getResources().getColor(R.color.transparent));
            setTitleMode();
        }
    }
    public String getMoreTxt() {
        return txt_more.getText().toString();
    }
}
