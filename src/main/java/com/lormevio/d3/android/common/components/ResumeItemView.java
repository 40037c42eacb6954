/*
 * A list-item view that inflates the resume_item layout into itself and keeps references to its
 * children. Construction inflates the layout, narrows the left and right panels on narrow
 * displays, then looks up the text, image, button and progress views. Callers then fill the row
 * through the text setters and adjustProgressBar, get the thumbnail through getImageView, and
 * attach listeners to the whole row, the play controls or the right panel. Each setter skips its
 * work when the child was not found, so a layout missing an id leaves that part inert instead of
 * throwing.
 */
package com.lormevio.d3.android.common.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

public class ResumeItemView extends LinearLayout {
    private final String TAG = ResumeItemView.class.getSimpleName();

    /**
     * Title, rating and runtime labels, each filled by its own setter.
     */
    private EllipsizedFontAwareTextView txt_title;
    private EllipsizedFontAwareTextView txt_rating;
    private EllipsizedFontAwareTextView txt_runtime;
    private ImageView img_thumbnail;
    private LinearLayout resume_layout;
    private ImageButton btn_play;
    private ProgressBar pBar_progress;

    /**
     * Side panels of the row; kept as fields because the right one also receives the resume-info
     * click listener.
     */
    private RelativeLayout layout_left;
    private RelativeLayout layout_right;

    public ResumeItemView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public ResumeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    /**
     * Inflation must come first: the lookups below search this view's own children, which exist
     * only after the layout has been inflated into this.
     */
    private void initializeLayout(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.resume_item, this);

        layout_left = (RelativeLayout) findViewById(R.id.resume_layout_left);
        layout_right = (RelativeLayout) findViewById(R.id.resume_layout_right);
        // Runs before the other lookups, while the view is still being constructed, so the changed
        // widths are in place before the first measure pass.
        tryAdjustLayoutForLowRes(layout_left, layout_right);

        img_thumbnail = (ImageView) findViewById(R.id.resume_item_image);
        btn_play = (ImageButton) findViewById(R.id.resume_item_btn_play);

        resume_layout = (LinearLayout) findViewById(R.id.resume_item_root);
        txt_title = (EllipsizedFontAwareTextView) findViewById(R.id.resume_item_title);
        pBar_progress = (ProgressBar) findViewById(R.id.resume_item_progressbar);
        // Limits the title to two lines; the ellipsizing view shortens anything longer.
        txt_title.setMaxLines(2);

        txt_rating = (EllipsizedFontAwareTextView) findViewById(R.id.resume_item_rating);
        txt_runtime = (EllipsizedFontAwareTextView) findViewById(R.id.resume_item_runtime);
    }

    private void tryAdjustLayoutForLowRes(RelativeLayout layout_left, RelativeLayout layout_right) {
        try {
            // should we display the small images?
            int displayWidth = 0;
            int smallWidth = 0;

            // calculate display width
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            displayWidth = displaymetrics.widthPixels;

            // A width of 320 pixels or less, for example exactly 320, switches both panels to the
            // resume_item_small_width dimension, while 321 keeps the inflated widths. getDimension
            // returns pixels as a float, and the cast drops the fraction.
            if (displayWidth <= 320) {
                ViewGroup.LayoutParams layoutParams;

                if (layout_left != null) {
                    layoutParams = layout_left.getLayoutParams();
                    // The layout params are changed in place rather than reassigned, which works
                    // because nothing has been measured yet.
                    smallWidth = (int) getContext().getResources().getDimension(
                            R.dimen.resume_item_small_width);
                    layoutParams.width = smallWidth;
                }

                if (layout_right != null) {
                    layoutParams = layout_right.getLayoutParams();
                    smallWidth = (int) getContext().getResources().getDimension(
                            R.dimen.resume_item_small_width);
                    layoutParams.width = smallWidth;
                }
            }
        } catch (Exception e) {
            // keep the default widths if the display can't be measured
        }
    }

    public void setTitle(String title) {
        if (txt_title != null) {
            txt_title.setText(title);
        }
    }

    public void setRating(String rating) {
        if (txt_rating != null) {
            txt_rating.setText(rating);
        }
    }

    public void setRuntime(String runtime) {
        if (txt_runtime != null) {
            txt_runtime.setText(runtime);
        }
    }

    public ImageView getImageView() {
        return img_thumbnail;
    }

    public void setLayoutOnClickListener(View.OnClickListener onClickListener) {
        if (resume_layout != null) {
            resume_layout.setOnClickListener(onClickListener);
        }
    }

    /**
     * The same listener goes on both the play button and the thumbnail, so a tap on either one
     * starts playback the same way.
     */
    public void setPlayOnClickListener(View.OnClickListener onClickListener) {
        if (btn_play != null) {
            btn_play.setOnClickListener(onClickListener);
        }
        if (img_thumbnail != null) {
            img_thumbnail.setOnClickListener(onClickListener);
        }
    }

    public void setResumeInfoClickListener(View.OnClickListener onClickListener) {
        if (layout_right != null) {
            layout_right.setOnClickListener(onClickListener);
        }
    }

    /**
     * The max is set before the progress because ProgressBar clamps progress to the current max.
     * With an old max of 100, a progress of 150 out of 200 set first would be stored as 100.
     */
    public void adjustProgressBar(int progress, int max) {

        AppLogger.d(TAG, "progress: " + progress);
        AppLogger.d(TAG, "max: " + max);

        if (pBar_progress != null) {
            pBar_progress.setMax(max);
            pBar_progress.setProgress(progress);
        }
    }

    /**
     * Only toggles the play button's selected state; any visual change comes from how the button's
     * drawable responds to that state.
     */
    public void showResume(boolean showResume) {

        if (btn_play != null) {
            btn_play.setSelected(showResume);
        }

    }

}
