/*
 * Fills list rows for the PlayContent items held in the ArrayAdapter's own list. getView reuses
 * the recycled row or builds a new ResumeItemView on the activity. It then sets the title, plus
 * the rating and runtime as the utility classes format them. Last, it has Picasso load the
 * thumbnail whose address ImageHelper derives from the content id.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.components.ResumeItemView;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.program.R;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;

/**
 * Rows of resumable titles, each a ResumeItemView with the title, rating, runtime and thumbnail.
 */
public class ResumeItemAdapter extends ArrayAdapter<PlayContent> {

    private BaseActionBarActivity parentActivity;

    public ResumeItemAdapter(BaseActionBarActivity activity) {
        // The layout id only satisfies the superclass and is never inflated, because getView
        // builds each row itself.
        super(activity, R.layout.resume_item);
        parentActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResumeItemView view = (ResumeItemView) convertView;
        if (view == null) {
            // ResumeItemView reads the display size through its context, so it needs the activity.
            view = new ResumeItemView(parentActivity);
        }

        PlayContent playContent = getItem(position);
        view.setTitle(playContent.getTitle());
        view.setRating(RatingsUtil.getFormattedRating(playContent.getMpaaRating()));
        view.setRuntime(FormatUtil.getFormattedRunTime(playContent.getRuntime()));
        // Picasso binds each request to its image view, so a recycled row drops the earlier row's
        // pending load.
        Picasso.with(parentActivity).load(ImageHelper.getResumeList(playContent.getContentId())).into(view.getImageView());
        return view;
    }
}
