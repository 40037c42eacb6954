/*
 * Compound list item view that inflates a collection row layout and exposes setters for its texts,
 * click listeners, overlay markers and action buttons. Construction looks up the child views and
 * sets the title width from an orientation-dependent dimension kept in static WIDTH_INIT. It also
 * applies an ellipsis correction to the description and sizes the free sash from the thumbnail
 * height. The text setters turn on provider-specific case options through Providers before setting
 * the text. The show methods pass one of the type constants to showButton, which shows the button
 * for that type and hides the others.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.FontAwareButton;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;

public class CSItemView extends LinearLayout {

    private static final int PLAY = 0;
    private static final int RESUME = 1;
    private static final int MULTI_EPISODE = 2;
    private static final int SERIES = 3;
    private static final int NONE = 4;
    /**
     * This field is static, so it is shared by all instances. Each new instance overwrites it for
     * the current orientation, and getFormattedSynopsis reads it.
     */
    private static int WIDTH_INIT;

    private Context mContext;
    private RelativeLayout item_root, item_guide_root;
    private ImageButton btn_play, btn_resume, btn_episode, btn_series;
    private ImageView img_thumbnail, img_multiEpisodeIcon, caret_right;
    private ImageView free_sash;
    private TextView txt_title, txt_original;
    private FontAwareButton btn_more;
    private EllipsizedFontAwareTextView txt_info, txt_des;

    public CSItemView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CSItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        mContext = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.cs_list_item, this);

        item_root = (RelativeLayout) findViewById(R.id.collections_list_item_root);
        item_guide_root = (RelativeLayout) findViewById(R.id.collections_list_item_holder_thumbnail);
        btn_play = (ImageButton) findViewById(R.id.collections_list_item_btn_play);
        btn_resume = (ImageButton) findViewById(R.id.collections_list_item_btn_resume);
        btn_episode = (ImageButton) findViewById(R.id.collections_list_item_btn_episode);
        btn_series = (ImageButton) findViewById(R.id.collections_list_item_btn_series);
        img_thumbnail = (ImageView) findViewById(R.id.collections_list_item_img_thumbnail);
        img_multiEpisodeIcon = (ImageView) findViewById(R.id.collections_list_item_img_multiEpisodeIcon);
        txt_title = (TextView) findViewById(R.id.collections_list_item_txt_title);
        txt_original = (TextView) findViewById(R.id.collections_list_item_txt_overlay);
        txt_info = (EllipsizedFontAwareTextView) findViewById(R.id.collections_list_item_txt_info);
        txt_des = (EllipsizedFontAwareTextView) findViewById(R.id.collections_list_item_txt_des);
        btn_more = (FontAwareButton) findViewById(R.id.collections_list_item_btn_more);
        // This runs right after inflation and before any layout pass. Both widths are then
        // normally 0, so the default 0.8 correction is applied.
        resetTextDescriptionEllipseCorrection(txt_des, btn_more);
        caret_right = (ImageView) findViewById(R.id.collections_list_item_caret_right);

        free_sash = (ImageView) findViewById(R.id.freeSash);

        // Both branches set the title width; only the dimension resource differs between landscape
        // and portrait.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	WIDTH_INIT = (int) getResources().getDimension(R.dimen.movie_info_overlay_synopsis_width_land);
            txt_title.setWidth(WIDTH_INIT);
        } else {
        	WIDTH_INIT = (int) getResources().getDimension(R.dimen.movie_info_overlay_synopsis_width_port);
            txt_title.setWidth(WIDTH_INIT);
        }

        resizeSash();
    }

    private void resizeSash() {
        // The sash is a square two thirds the thumbnail's layout height. For example, a 150 px
        // thumbnail gives a 100 by 100 px sash.
        int height = (int) ((float) img_thumbnail.getLayoutParams().height/1.5f);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) free_sash.getLayoutParams();
        param.height = height;
        param.width = height;
        free_sash.setLayoutParams(param);
    }

    public void setTitleText(String title) {
        // A null title is ignored and leaves the previous text in place. The info and description
        // setters pass null through.
        if (txt_title != null && title != null) {
            txt_title.setText(title);
        }
    }

    public void setInfoText(String info) {
        if (txt_info != null) {
            if (Providers.isEncore()) {
                txt_info.makeRegularCase(true);
            }
            txt_info.setText(info);
        }
    }

    public void setDescriptionText(String des) {
        if (txt_des != null) {
            // These checks are independent and only ever turn case options on. A view reused for
            // another provider keeps any case option set earlier.
            if (Providers.isEncore()) {
                txt_des.makeRegularCase(true);
            }
            if (Providers.isMovieplex()) {
                txt_des.makeLowerCase(true);
            }
            // Kindle HD7 and Nook HD devices get a one-line description; all other devices get two
            // lines.
            if (ApplicationHelper.isKindleHD7() || ApplicationHelper.isNookHD()) {
                txt_des.setMaxLines(1);
            } else {
                txt_des.setMaxLines(2);
            }
            txt_des.setPadding(0,0,5,0);
            txt_des.setText(des);
        }
    }

    public void setMoreText(String des) {
        if (btn_more != null) {
            if (Providers.isEncore() || Providers.isMovieplex()) {
                btn_more.makeRegularCase(true);
            }
            btn_more.setText(des);
        }
    }

    public RelativeLayout getLayout() {
        return item_guide_root;
    }

    public ImageView getThumbnailImageView() {
        return img_thumbnail;
    }

    public void setInfoVisibility(int value) {
        if (txt_info != null) {
            txt_info.setVisibility(value);
        }
    }

    public void setItemRootClickListener(OnClickListener listener) {
        if (item_root != null) {
            item_root.setOnClickListener(listener);
        }
    }

    public void setPlayOnClickListener(OnClickListener listener) {
        if (btn_play != null) {
            btn_play.setOnClickListener(listener);
        }
    }

    public void setMultiOnClickListener(OnClickListener listener) {
        if (btn_episode != null) {
            btn_episode.setOnClickListener(listener);
        }
    }

    public void setMoreOnClickListener(OnClickListener listener) {
        if (btn_more != null) {
            btn_more.setOnClickListener(listener);
        }
    }

    public void showCaret() {
        if (caret_right != null) {
            caret_right.setVisibility(VISIBLE);
        }
    }

    public void showOriginal() {
        // The overlay is shown only when the localized encore_original string contains lowercase
        // "encore". Otherwise its visibility is left unchanged.
        if (txt_original != null && TextUtils.getString(mContext, R.string.encore_original).contains("encore")) {
            txt_original.setVisibility(VISIBLE);
        }
    }

    public void hideOriginal () {
        if (txt_original != null && TextUtils.getString(mContext, R.string.encore_original).contains("encore")) {
            txt_original.setVisibility(GONE);
        }
    }

    public void showFreeSash(boolean isFree) {
        // Unlike the other setters, this one has no null check. It relies on free_sash existing,
        // which resizeSash already requires during construction.
        free_sash.setVisibility(isFree ? VISIBLE : GONE);
    }

    public void showPlay() {
        showButton(PLAY);
    }

    public void showResume() {
        showButton(RESUME);
    }

    public void showMultiEpisode() {
        showButton(MULTI_EPISODE);
    }

    private void showSeries() {
        showButton(SERIES);
    }

    public void showNone() {
        showButton(NONE);
    }

    /**
     * Play uses INVISIBLE, so it keeps its space, while the other buttons use GONE. The resume
     * button is left untouched for Encore, and the multi-episode icon follows the episode button.
     */
    private void showButton(final int TYPE) {
        btn_play.setVisibility(TYPE == PLAY ? VISIBLE : INVISIBLE);
        if (!Providers.isEncore()) {
            btn_resume.setVisibility(TYPE == RESUME ? VISIBLE : GONE);
        }
        btn_episode.setVisibility(TYPE == MULTI_EPISODE ? VISIBLE : GONE);
        img_multiEpisodeIcon.setVisibility(TYPE == MULTI_EPISODE ? VISIBLE : INVISIBLE);
        btn_series.setVisibility(TYPE == SERIES ? VISIBLE : GONE);
    }

    private StringBuilder getFormattedSynopsis(CharSequence characterSequence){
        StringBuilder stringBuilder = new StringBuilder();
        if(characterSequence != null){
            // The text may use 1.6 times the initial title width before it is cut at the end. For
            // example, a WIDTH_INIT of 300 gives 480 px.
            final int MAX_VS = (int) (WIDTH_INIT * 1.6);
            stringBuilder.append(android.text.TextUtils.ellipsize(characterSequence, txt_des.getPaint(), MAX_VS, android.text.TextUtils.TruncateAt.END));
        }
        return stringBuilder;
    }

    private void resetTextDescriptionEllipseCorrection(final EllipsizedFontAwareTextView textView, final FontAwareButton button) {
        if(textView != null && button != null) {
            // Any exception is swallowed, and the text view then keeps its previous correction.
            try {
                int moreWidth = button.getWidth();
                int textWidth = textView.getWidth();
                float correction = 0.8f;
                // With text 400 and more 100, the correction is 300/400 = 0.75, which exceeds 0.4
                // and becomes 0.65. With text 500 and more 350, it is 0.3 and stays 0.3. If either
                // width is 0, or the text is not wider, 0.8 is used.
                if (moreWidth > 0 && textWidth > 0 && textWidth > moreWidth) {
                    correction = (float) (textWidth - moreWidth) / (float) textWidth;
                    if (correction > 0.4f) {
                        correction = correction - 0.1f;
                    }
                }
                textView.setEllipseCorrection(correction);
            } catch (Exception e) {
            }

        }
    }
}
