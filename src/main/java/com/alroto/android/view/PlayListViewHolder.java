/*
 * Binds one playlist row's child views once, when the holder is created, so the adapter can fill
 * them without searching the row again. The holder keeps the row's image, play button, title and
 * row layout.
 */
package com.alroto.android.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lormevio.d3.android.program.R;

public class PlayListViewHolder extends RecyclerView.ViewHolder {

    protected ImageView imageView;
    protected TextView title;
    protected SeekBar seekBar;
    protected ImageView playBtn;
    protected RelativeLayout rowRelLayout;

    /**
     * Each lookup casts whatever view has that id inside itemView. The title id comes from the
     * support mediarouter library's resources rather than the app's own, so the row layout must
     * use that id.
     */
    public PlayListViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.item_image);
        playBtn = (ImageView) itemView.findViewById(R.id.item_btn_play);
        title = (TextView) itemView.findViewById(android.support.v7.mediarouter.R.id.title);
        rowRelLayout = (RelativeLayout) itemView.findViewById(R.id.row_rel_layout);
    }

}
