package com.lormevio.d3.android.common.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;

import com.lormevio.d3.android.common.cast.IExpandedControl;
import com.lormevio.d3.android.common.cast.IExpandedControlListener;
import com.lormevio.d3.android.common.cast.SecondScreen;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.cast.SecondScreenManager;
import com.lormevio.d3.android.common.cast.exception.ConnectionException;
import com.lormevio.d3.android.common.cast.exception.SecondScreenException;
import com.lormevio.d3.android.common.cast.exception.TransientConnectionException;
import com.lormevio.d3.android.common.cast.listener.SSListenerImpl;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.alroto.android.util.AppLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * Headless fragment behind ExpandedActivity. It is retained across configuration changes, sends
 * the user's actions to the connected second screen and pushes the device's state into the
 * activity through {@link IExpandedControl}.
 * <p>
 * Its arguments are the extras the cast library starts the activity with: the media as a Bundle,
 * whether to start it and where.
 * <p>
 * None of the public methods throws: connection failures are logged and give 0 or do nothing.
 */
public class ExpandedControlFragment extends Fragment implements IExpandedControlListener {
    private static final String TAG = ExpandedControlFragment.class.getSimpleName();

    /**
     * How often, in milliseconds, the seek bar is updated.
     */
    private static final int SEEKBAR_UPDATE_INTERVAL = 1000;

    private IExpandedControl mCastController;
    /**
     * Set from the start: the activity asks for the volume when the fragment attaches, before
     * onCreate.
     */
    private SecondScreenController mController = SecondScreenController.getInstance();
    private MediaInfo mSelectedMedia;
    private Handler mHandler = new Handler();
    private boolean mMediaLoaded;

    public static ExpandedControlFragment newInstance(Bundle extras) {
        ExpandedControlFragment fragment = new ExpandedControlFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    private SSListenerImpl mSSListener = new SSListenerImpl() {
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            updatePlaybackStatus();
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            updateMetadata();
        }

        @Override
        public void onVolumeChanged(double value, boolean isMute) {
            if (mCastController != null) {
                mCastController.setVolume((int) (1000 * value));
            }
        }

        @Override
        public void onDataMessageReceived(String message) {
            // The manager has already read any caption state from the message.
            if (mCastController != null) {
                mCastController.updateClosedCaptioning();
            }
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            closeActivity();
        }

        @Override
        public void onDisconnected() {
            closeActivity();
        }
    };

    private Runnable mSeekbarUpdater = new Runnable() {
        @Override
        public void run() {
            if (mCastController != null && mController.isConnected()) {
                mCastController.updateSeekbar((int) getCurrentMediaPosition(), (int) getMediaDuration());
            }
            mHandler.postDelayed(this, SEEKBAR_UPDATE_INTERVAL);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        mController.addSSApplicationListener(mSSListener);
        mController.addSSConnectionListener(mSSListener);

        Bundle extras = getArguments();
        Bundle mediaBundle = (extras != null) ? extras.getBundle(SecondScreenManager.EXTRA_MEDIA) : null;
        if (mediaBundle != null) {
            mSelectedMedia = Utils.toMediaInfo(mediaBundle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCastController = (IExpandedControl) context;
    }

    @Override
    public void onDetach() {
        mCastController = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded once; a retained fragment keeps the flag across rotations.
        if (!mMediaLoaded) {
            mMediaLoaded = true;
            Bundle extras = getArguments();
            if (mSelectedMedia != null && extras != null && extras.getBoolean(SecondScreenManager.EXTRA_SHOULD_START)) {
                try {
                    mController.loadMedia(mSelectedMedia, true, extras.getInt(SecondScreenManager.EXTRA_START_POINT, 0));
                } catch (TransientConnectionException | ConnectionException e) {
                    AppLogger.e(TAG, "Failed to load the media on the second screen", e);
                }
            }
        }
        onConfigurationChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.removeCallbacks(mSeekbarUpdater);
        mHandler.post(mSeekbarUpdater);
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mSeekbarUpdater);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mSeekbarUpdater);
        mController.removeSSApplicationListener(mSSListener);
        mController.removeSSConnectionListener(mSSListener);
        super.onDestroy();
    }

    private void closeActivity() {
        if (mCastController != null) {
            mCastController.closeActivity();
        }
    }

    /**
     * Shows the title and loads the key art, the portrait image (second) or in landscape the
     * landscape one (third) of the media's images. Media without them, like the tour video,
     * keeps the plain background.
     */
    private void updateMetadata() {
        if (mCastController != null && mSelectedMedia != null && mSelectedMedia.getMetadata() != null) {
            mCastController.setLine1(mSelectedMedia.getMetadata().getString(MediaMetadata.KEY_TITLE));
            List<WebImage> images = mSelectedMedia.getMetadata().getImages();
            if (images.size() > 2) {
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                Picasso.with(getActivity()).load(images.get(landscape ? 2 : 1).getUrl()).into(mImageTarget);
            }
        }
    }

    /**
     * Held here because Picasso keeps its targets only weakly.
     */
    private Target mImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (mCastController != null) {
                mCastController.setImage(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            AppLogger.w(TAG, "The key art did not load");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * The player going idle for any reason other than "none" (finished, cancelled, error) ends
     * the expanded controls.
     */
    private void updatePlaybackStatus() {
        if (mCastController == null)
            return;
        int state = getPlaybackState();
        mCastController.setPlaybackStatus(state);
        if (state == MediaStatus.PLAYER_STATE_IDLE && mController.getIdleReason() != MediaStatus.IDLE_REASON_NONE) {
            closeActivity();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Calls from the activity

    public double getVolume() {
        SecondScreen device = mController.getConnectedDevice();
        return (device != null) ? device.getVolume() : 0;
    }

    /**
     * @param volume the volume slider's progress, 0 to 1000
     */
    public void setVolume(int volume) {
        SecondScreen device = mController.getConnectedDevice();
        if (device != null) {
            try {
                device.setVolume(volume / 1000.0);
            } catch (SecondScreenException | TransientConnectionException | ConnectionException e) {
                AppLogger.e(TAG, "Failed to set the volume", e);
            }
        }
    }

    public long getMediaDuration() {
        try {
            return mController.getMediaDuration();
        } catch (TransientConnectionException | ConnectionException e) {
            AppLogger.e(TAG, "Failed to get the duration", e);
            return 0;
        }
    }

    public long getCurrentMediaPosition() {
        try {
            return mController.getCurrentMediaPosition();
        } catch (TransientConnectionException | ConnectionException e) {
            AppLogger.e(TAG, "Failed to get the position", e);
            return 0;
        }
    }

    /**
     * @param position in milliseconds
     */
    public void seek(int position) {
        try {
            mController.seek(position);
        } catch (TransientConnectionException | ConnectionException e) {
            AppLogger.e(TAG, "Failed to seek", e);
        }
    }

    public void setClosedCaptioning(boolean enabled) {
        try {
            mController.setCaption(enabled);
        } catch (TransientConnectionException | ConnectionException e) {
            AppLogger.e(TAG, "Failed to set captions", e);
        }
    }

    /**
     * @return the MediaStatus player state of the connected device, 0 when none
     */
    public int getPlaybackState() {
        return mController.getPlaybackStatus();
    }

    // ---------------------------------------------------------------------------------------
    // IExpandedControlListener

    /**
     * Pauses while playing and plays while paused. Other states ignore the click.
     */
    @Override
    public void onPlayPauseClicked(View view) {
        try {
            int state = getPlaybackState();
            if (state == MediaStatus.PLAYER_STATE_PLAYING) {
                mController.pause();
            } else if (state == MediaStatus.PLAYER_STATE_PAUSED) {
                mController.play();
            }
        } catch (SecondScreenException | TransientConnectionException | ConnectionException e) {
            AppLogger.e(TAG, "Failed to play or pause", e);
        }
    }

    /**
     * Brings a new activity instance up to date with the device.
     */
    @Override
    public void onConfigurationChanged() {
        updateMetadata();
        // Only a status update closes the controls, not an idle state left from before.
        if (mCastController != null) {
            mCastController.setPlaybackStatus(getPlaybackState());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * The seek bar stops following the device while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mSeekbarUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mSeekbarUpdater);
        mHandler.postDelayed(mSeekbarUpdater, SEEKBAR_UPDATE_INTERVAL);
    }
}
