/*
 * Stand-in for com.google.sample.castcompanionlibrary.cast.dialog.video.VideoMediaRouteControllerDialog
 * (cast companion library), which no registry serves.
 */
package com.google.sample.castcompanionlibrary.cast.dialog.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.mediarouter.R;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

/**
 * Controller dialog for the cast device: the title of the remote media and a play/pause button,
 * or emptyView while nothing is loaded. It reads the state when built and after each click.
 */
public class VideoMediaRouteControllerDialog extends MediaRouteControllerDialog {

    private static final String TAG = "VideoMediaRouteControllerDialog";

    protected Drawable mPauseDrawable;
    protected Drawable mPlayDrawable;
    protected Drawable mStopDrawable;

    private ImageView mPlayPause;
    private boolean mLive;

    public VideoMediaRouteControllerDialog(Context context) {
        super(context);
        init(context);
    }

    public VideoMediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Loads the button drawables; subclasses may replace them after calling this.
     */
    protected void init(Context context) {
        // The library's dialog loads its own drawables from its resources; this stub uses the
        // platform's media pause, play and close icons instead.
        mPauseDrawable = context.getResources().getDrawable(android.R.drawable.ic_media_pause);
        mPlayDrawable = context.getResources().getDrawable(android.R.drawable.ic_media_play);
        mStopDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
    }

    /**
     * Unlike the library's dialog, which registers a consumer with VideoCastManager and redraws as
     * the remote status changes, this stub builds the view once, and only a click on its button
     * refreshes the icon.
     */
    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        final VideoCastManager castManager = VideoCastManager.getInstance();
        MediaInfo mediaInfo = null;
        try {
            mediaInfo = castManager.getRemoteMediaInformation();
        } catch (Exception e) {
            Log.d(TAG, "no remote media: " + e);
        }

        LinearLayout controls = new LinearLayout(getContext());
        controls.setOrientation(LinearLayout.HORIZONTAL);
        if (mediaInfo == null) {
            TextView empty = new TextView(getContext());
            empty.setId(R.id.emptyView);
            empty.setText("Nothing is casting");
            controls.addView(empty);
            return controls;
        }

        mLive = mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
        TextView title = new TextView(getContext());
        title.setText(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
        controls.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        mPlayPause = new ImageView(getContext());
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    castManager.onPlayPauseClicked(v);
                } catch (Exception e) {
                    Log.d(TAG, "play/pause failed: " + e);
                }
                updatePlayPause(castManager.getPlaybackStatus());
            }
        });
        updatePlayPause(castManager.getPlaybackStatus());
        controls.addView(mPlayPause);
        return controls;
    }

    /**
     * Pause (stop for a live stream) while playing, play otherwise.
     */
    private void updatePlayPause(int state) {
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            mPlayPause.setImageDrawable(mLive ? mStopDrawable : mPauseDrawable);
        } else {
            mPlayPause.setImageDrawable(mPlayDrawable);
        }
    }
}
