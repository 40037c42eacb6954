package com.lormevio.d3.android.common.components;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.cast.IPersistentControl;
import com.lormevio.d3.android.common.cast.IPersistentControllerListener;
import com.lormevio.d3.android.program.R;
import com.google.android.gms.cast.MediaStatus;
import com.squareup.picasso.Picasso;

/**
 * The bar that shows what is casting: image, title, subtitle and a play/pause button. A tap on the
 * bar opens the expanded controls through the listener the cast manager sets.
 * <p>
 * When the placeholder is a ViewGroup the bar is placed in it. Otherwise it is shown as a popup
 * at the bottom of the placeholder, or of the window when there is no placeholder.
 */
public class CastMiniController implements IPersistentControl {

    private BaseActionBarActivity mActivity;
    private View mPlaceHolder;
    private View mView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubTitle;
    private ImageButton mPlayPause;
    private ProgressBar mLoading;
    private PopupWindow mPopup;

    private IPersistentControllerListener mListener;
    private int mVisibility = View.GONE;
    private int mPlaybackState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private boolean mSuspended;

    public CastMiniController(BaseActionBarActivity activity, View placeHolder) {
        mActivity = activity;
        mPlaceHolder = placeHolder;

        mView = LayoutInflater.from(activity).inflate(R.layout.cast_mini_controller, null);
        mIcon = (ImageView) mView.findViewById(R.id.cast_mini_controller_icon);
        mTitle = (TextView) mView.findViewById(R.id.cast_mini_controller_title);
        mSubTitle = (TextView) mView.findViewById(R.id.cast_mini_controller_subtitle);
        mPlayPause = (ImageButton) mView.findViewById(R.id.cast_mini_controller_play_pause);
        mLoading = (ProgressBar) mView.findViewById(R.id.cast_mini_controller_loading);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onClickedCastMiniController();
                invokeTargetActivity();
            }
        });
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPlayPauseClicked(mActivity, v);
                }
            }
        });

        if (mPlaceHolder instanceof ViewGroup) {
            ((ViewGroup) mPlaceHolder).addView(mView);
        }
        applyVisibility();
    }

    private void invokeTargetActivity() {
        if (mListener != null) {
            mListener.onTargetActivityInvoked(mActivity);
        }
    }

    @Override
    public boolean isVisible() {
        return mVisibility == View.VISIBLE;
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        mIcon.setImageBitmap(bitmap);
    }

    @Override
    public void setIcon(Uri uri) {
        Picasso.with(mActivity).load(uri).into(mIcon);
    }

    @Override
    public void setPersistentControllerListener(IPersistentControllerListener persistentControllerListener) {
        mListener = persistentControllerListener;
    }

    /**
     * @param state          a MediaStatus player state
     * @param bufferingCount the idle reason the cast library passes along, not used here
     */
    @Override
    public void setPlaybackStatus(int state, int bufferingCount) {
        mPlaybackState = state;
        updatePlaybackControls();
    }

    private void updatePlaybackControls() {
        // While the connection is suspended only the spinner shows.
        if (mSuspended) {
            mPlayPause.setVisibility(View.INVISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            return;
        }
        switch (mPlaybackState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                mLoading.setVisibility(View.GONE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageResource(R.drawable.ic_av_pause_dark);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                mLoading.setVisibility(View.GONE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageResource(R.drawable.ic_av_play_dark);
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                mPlayPause.setVisibility(View.INVISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                break;
            default:
                // Idle or unknown: nothing to play or pause.
                mPlayPause.setVisibility(View.INVISIBLE);
                mLoading.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void setStreamType(int streamType) {
        // Live and buffered streams get the same controls.
    }

    @Override
    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void setVisibility(int visibility) {
        mVisibility = visibility;
        applyVisibility();
    }

    private void applyVisibility() {
        mView.setVisibility(mVisibility);
        if (mPlaceHolder != null) {
            mPlaceHolder.setVisibility(mVisibility);
        }
        if (mVisibility != View.VISIBLE) {
            dismissPopup();
        }
    }

    /**
     * The connection to the device is lost for now. The bar stays, showing a spinner.
     */
    public void setConnectionSuspended() {
        mSuspended = true;
        mView.setEnabled(false);
        updatePlaybackControls();
    }

    /**
     * @param isRecovered true when the connection was lost right after a tap on the bar. The tap
     *                    is then carried out now.
     */
    public void setConnectionRestored(boolean isRecovered) {
        mSuspended = false;
        mView.setEnabled(true);
        updatePlaybackControls();
        if (isRecovered) {
            invokeTargetActivity();
        }
    }

    /**
     * Shows the bar as a popup while something is casting. Does nothing when the bar sits in its
     * placeholder.
     */
    public void showPopup() {
        if (!isVisible() || mPlaceHolder instanceof ViewGroup) {
            return;
        }
        if (mPopup == null) {
            mPopup = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!mPopup.isShowing()) {
            View anchor = (mPlaceHolder != null) ? mPlaceHolder : mActivity.getWindow().getDecorView();
            mPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismissPopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
}
