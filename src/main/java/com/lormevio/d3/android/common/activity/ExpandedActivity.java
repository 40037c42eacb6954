/*
 * Runs a full-screen remote-control screen for media playing on a cast device. onCreate needs
 * intent extras: without them it finishes at once and binds no views. With them it binds the views
 * and wires their listeners to a headless ExpandedControlFragment, which receives every playback
 * command (play/pause, seek, volume, captions). The IExpandedControl callbacks push device state
 * back into the views. The caption flag, the last rewind origin and the last reported position are
 * shared between those listeners and callbacks. closeActivity turns the last reported position
 * into a resume point for the movie details screen.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.MediaRouteButton;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lormevio.d3.android.common.cast.IExpandedControl;
import com.lormevio.d3.android.common.cast.IExpandedControlListener;
import com.lormevio.d3.android.common.cast.SecondScreen;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.SeekBarRateControllable;
import com.lormevio.d3.android.common.fragment.ExpandedControlFragment;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.util.Date;

/**
 * Several callbacks check a view for null first, because onCreate assigns no views when the intent
 * carries no extras.
 */
public class ExpandedActivity extends BaseActionBarActivity implements IExpandedControl {
    private static final String TAG = ExpandedActivity.class.getSimpleName();

    private ImageView imageView;
    private TextView textView1;
    private TextView textView2;
    private ImageButton playButton;
    private ImageButton playOverlay;
    private ProgressBar progressMenu;
    private SeekBar progressBar;
    private View.OnClickListener playButtonClickListener;
    private ImageView rewind;
    private ImageView closedCaption;
    private TextView currPosition;
    private TextView mediaLength;
    private EditText txtLoadingText;
    private EditText txtStreamType;
    private SeekBarRateControllable volumeControl;

    //Fragment
    private ExpandedControlFragment mediaAuthFragment;
    /**
     * The same object as mediaAuthFragment, held through its listener interface.
     */
    private IExpandedControlListener mListener;
    /**
     * Copied from the connected device in updateClosedCaptioning and flipped locally on each
     * caption click, so it decides both the next command and the icon.
     */
    private boolean areCaptionsOn = false;
    /**
     * Last position in milliseconds passed to updateSeekbar; closeActivity forwards it as the
     * resume point.
     */
    private int resumePoint;
    private SecondScreenController secondScreenController;
    /**
     * Position before the last rewind. While it is greater than the reported position, the rewind
     * icon stays active; 0 means no rewind is pending.
     */
    private int rewindPosition = 0;

    @Override
    protected void setupComponents() {

    }

    @Override
    protected void afterUpgradeCheck() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.cast_expanded_controls);
        getSupportActionBar().hide();

        secondScreenController = SecondScreenController.getInstance();

        Bundle bundle = getIntent().getExtras();
        // With no extras there is nothing to control, so every view field stays null.
        if (bundle == null) {
            finish();
        } else {
            imageView = (ImageView) findViewById(android.support.v7.mediarouter.R.id.image);
            textView1 = (TextView) findViewById(android.support.v7.mediarouter.R.id.title);
            textView2 = (TextView) findViewById(R.id.casting_to);
            // The second line starts out showing the cast device name; setLine2 can replace it
            // later.
            textView2.setText(getString(R.string.casting_to_device, secondScreenController.getDeviceName()));

            playButton = (ImageButton) findViewById(R.id.play_button);
            // Both buttons receive the single cached listener, so the small button and the overlay
            // behave the same.
            playButton.setOnClickListener(getPlayButtonListener());
            playOverlay = (ImageButton) findViewById(R.id.play_overlay);
            playOverlay.setOnClickListener(getPlayButtonListener());

            volumeControl = (SeekBarRateControllable) findViewById(R.id.volume_control);
            volumeControl.setOnSeekBarChangeListener(getVolumeChangeListener());


            closedCaption = (ImageView) findViewById(R.id.closed_caption);
            closedCaption.setOnClickListener(getClosedCaptionListener());
            // Sets the caption icon and visibility from the connected device before the user can
            // tap it.
            updateClosedCaptioning();

            rewind = (ImageView) findViewById(R.id.rewind);
            rewind.setOnClickListener(getRewindListener());
            currPosition = (TextView) findViewById(R.id.seek_position_tv);
            mediaLength = (TextView) findViewById(R.id.seek_max_tv);

            progressMenu = (ProgressBar) findViewById(R.id.progressSpinner);
            progressBar = (SeekBar) findViewById(R.id.position_control);
            progressBar.setOnSeekBarChangeListener(getProgressChangeListener());

            MediaRouteButton mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
            // Hidden by default; it is shown again below only when a controller exists and reports
            // a second screen.
            mMediaRouteButton.setVisibility(View.GONE);

            FragmentManager fm = getSupportFragmentManager();
            // After a configuration change the fragment manager already holds the fragment under
            // this tag, so it is reused and keeps its playback state.
            mediaAuthFragment =
                    (ExpandedControlFragment) fm.findFragmentByTag("task");
            if (mediaAuthFragment == null) {
                // A new fragment receives the intent bundle so it knows which media to control.
                mediaAuthFragment = ExpandedControlFragment.newInstance(bundle);
                fm.beginTransaction().add(mediaAuthFragment, "task").commit();
                mListener = (mediaAuthFragment);
                setExpandedControlListener(mListener);
            } else {
                // A reused fragment is told about the configuration change instead of being
                // registered again.
                mListener = mediaAuthFragment;
                mListener.onConfigurationChanged();
            }

            SecondScreenController controller = SecondScreenController.getInstance();
            if(controller != null){
                boolean isSecondScreenAvailable = controller.isSecondScreenAvailable();
                mMediaRouteButton.setVisibility(isSecondScreenAvailable ? View.VISIBLE:View.GONE);
                controller.addMediaRouteButton(mMediaRouteButton, CastMediaDialogFactory.class);
            }

            if(controller != null){
                SecondScreen secondScreen = controller.getConnectedDevice();
                if(secondScreen != null) {
                    // Seeds the play button and spinner from the device's current status, so they
                    // are right before the first status update arrives.
                    setPlaybackStatus(secondScreen.getPlaybackStatus());
                }
            }
        }
    }

    @Override
    public void updateClosedCaptioning(boolean hasCC) {
        if (closedCaption != null) {
            closedCaption.setVisibility(hasCC ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateClosedCaptioning() {
        // With no connected device, hasCC stays false and the caption button is hidden, while
        // areCaptionsOn keeps its previous value.
        boolean hasCC = false;
        SecondScreen secondScreen = secondScreenController.getConnectedDevice();
        if (secondScreen != null){
            hasCC = secondScreen.getCaptionsAvailable();
            areCaptionsOn = secondScreen.getCaptionState();
        }

        closedCaption = (ImageView) findViewById(R.id.closed_caption);
        if (areCaptionsOn)
            closedCaption.setImageResource(R.drawable.chromecast_closed_caption_active);
        else
            closedCaption.setImageResource(R.drawable.chromecast_closed_caption);
        closedCaption.setVisibility(hasCC ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Volume is multiplied by 1000 to fit the seek bar range, so a volume of 0.37 becomes
        // progress 370.
        if (mediaAuthFragment == fragment) {
            volumeControl.setProgress((int) (1000 * mediaAuthFragment.getVolume()));
        }
    }

    /**
     * Formats a duration as mm:ss, or as hh:mm:ss when there is at least one hour. For example,
     * 3725000 ms gives "01:02:05" and 65000 ms gives "01:05". Hours wrap at 24 because of the
     * modulo.
     */
    private String getTimeFromMillis(long millisec) {

        long seconds = (millisec / 1000) % 60;
        long minutes = (millisec / (1000 * 60)) % 60;
        long hours = (millisec / (1000 * 60 * 60)) % 24;

        String time = "";

        if (hours > 0)
            time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            time = String.format("%02d:%02d", minutes, seconds);

        return time;
    }

    /**
     * Created once and cached. It always passes playButton to the fragment, even when the overlay
     * was the view tapped.
     */
    private View.OnClickListener getPlayButtonListener() {
        if (playButtonClickListener == null) {
            playButtonClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mediaAuthFragment.onPlayPauseClicked(playButton);
                }
            };
        }
        return playButtonClickListener;
    }

    /**
     * Only changes made by the user are forwarded. Programmatic setProgress calls from setVolume
     * and onAttachFragment arrive with fromUser false, so they are not sent back to the device.
     */
    private SeekBar.OnSeekBarChangeListener getVolumeChangeListener() {

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mediaAuthFragment.setVolume(progress);
                }

            }
        };

        return listener;
    }

    private SeekBar.OnSeekBarChangeListener getProgressChangeListener() {

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            boolean isfromUser;

            public void onStopTrackingTouch(SeekBar seekBar) {
                AppLogger.d("GCAST "+ TAG, "on Stop Tracking ");
                // isfromUser records whether the user changed progress since the last seek. A seek
                // is sent only when a drag ends after a user change, not after updateSeekbar moved the bar.
                if (isfromUser) {
                    int progress = seekBar.getProgress();

                    long duration = mediaAuthFragment.getMediaDuration();
                    // Progress is a percentage of duration, and the product is computed as a long.
                    // For example, progress 25 of 7,200,000 ms seeks to 1,800,000 ms.
                    long position = ((progress * duration) / 100);
                    mediaAuthFragment.seek((int) position);
                    isfromUser = false;
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                AppLogger.d("GCAST "+ TAG, "on Start Tracking ");
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppLogger.d("GCAST "+ TAG, "on Tracking changed " + seekBar.getProgress());
                // The OR keeps the flag set for the rest of a drag, so later programmatic moves
                // cannot clear a user change before onStopTrackingTouch runs.
                isfromUser = isfromUser || fromUser;
            }
        };

        return listener;
    }

    private View.OnClickListener getClosedCaptionListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                // The new caption state is sent before the local flag flips. The icon then updates
                // at once, without waiting for the device to confirm.
                mediaAuthFragment.setClosedCaptioning(!areCaptionsOn);
                areCaptionsOn = !areCaptionsOn;

                closedCaption.setImageResource(areCaptionsOn ?
                        R.drawable.chromecast_closed_caption_active : R.drawable.chromecast_closed_caption);
            }
        };
        return listener;
    }


    private View.OnClickListener getRewindListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                // The active icon stays until updateSeekbar sees the playhead behind
                // rewindPosition.
                rewind.setImageResource(R.drawable.chromecast_30_second_rewind_active);

                long currPosition = mediaAuthFragment.getCurrentMediaPosition();
                // Steps back 30 seconds and clamps at zero, so 12,000 ms gives -18,000, which
                // becomes 0.
                long updatedPosition = currPosition - (30 * 1000);

                if (updatedPosition < 0)
                    updatedPosition = 0;

                mediaAuthFragment.seek((int) updatedPosition);
                // Example: a rewind at 100,000 ms seeks to 70,000 and stores 100,000. The first
                // non-buffering update below 100,000 restores the normal icon.
                rewindPosition = (int) currPosition;
            }
        };
        return listener;
    }

    @Override
    public void setImage(Bitmap bm) {
        // The scaled bitmap is shown in the foreground; the background blur is built below.
        Bitmap scaledBm = getScaledBitmap(bm);
        if (imageView != null) {
            imageView.setImageBitmap(scaledBm);

            D3Utils utils = D3Utils.getInstance();
            // On tablets the current top padding is halved in landscape and doubled in portrait.
            if(utils.getDeviceType() == D3Utils.DeviceType.TABLET){
                int topPadding = imageView.getPaddingTop();
                if(utils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
                    imageView.setPadding(0, topPadding/2, 0, 0);
                }else{
                    imageView.setPadding(0, topPadding*2, 0, 0);
                }
            }
        }

        RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.expanded_layout);

        if (relLayout != null) {
            Drawable drawable = null;
            Date date = new Date();
            Bitmap blurredImage;
            // Tablets blur the scaled bitmap and phones blur the original. A radius of 25 is the
            // largest ScriptIntrinsicBlur accepts.
            if(D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET){
                blurredImage = createBlurredImage(scaledBm, 25);
            }else {
                blurredImage = createBlurredImage(bm, 25);
            }
            drawable = new BitmapDrawable(getResources(), blurredImage);
            AppLogger.d(TAG, "Created blurred Image, took "+(new Date().getTime()-date.getTime())+" ms.");
            // The blurred copy replaces the layout background behind the controls.
            relLayout.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Creates a bitmap scaled to 70% of the display width,
     * or 50% when the image is wider than it is tall.
     */
    private Bitmap getScaledBitmap(Bitmap bm){
        // Example: on a 1080-pixel-wide display, an 800x600 image uses ratio 0.5, giving 540 wide,
        // scale 0.675 and 405 high. A 600x900 image uses 0.7, giving 756 wide, scale 1.26 and 1134
        // high, so it is enlarged.
        int width = bm.getWidth();
        int height = bm.getHeight();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int dwidth = size.x;
        int dheight = size.y;

        float scaleRatio = width>height?0.5f:0.7f; // 50% for wide images, 70% otherwise

        int scaledWidth = (int)(dwidth*scaleRatio);

        float scale = (float)(scaledWidth)/(float)width;

        int newHeight = (int)(height*scale);

        return Bitmap.createScaledBitmap(bm, scaledWidth, newHeight, true);
    }

    /**
     * Blur the image
     */
    private Bitmap createBlurredImage(Bitmap src, float scale) {
        // Mutable copy of the bitmap that receives the blurred result
        Bitmap dst = src.copy(src.getConfig(), true);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(this);

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, src, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        // The output allocation takes the input's type, so its size and format match the bitmap it
        // is later copied into.
        Allocation allOut = Allocation.createTyped(rs, allIn.getType());

        //Set the radius of the blur
        blurScript.setRadius(scale);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        // Runs the blur over every pixel of the input and writes the result into allOut.
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(dst);

        // Frees the native RenderScript resources. dst already holds the copied pixels, so it
        // stays usable after these calls.
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();

        return dst;

    }

    @Override
    public void setLine1(String line1) {

        // textView1 is null when onCreate finished without extras.
        if (textView1 != null) {
            textView1.setText(line1);
        }
    }

    @Override
    public void setLine2(String line2) {

        if (textView2 != null) {
            textView2.setText(line2);
        }
    }

    @Override
    public void setPlaybackStatus(int state) {

        if (playButton != null) {

            // Buffering and idle both show the spinner and hide the play controls. INVISIBLE keeps
            // the overlay's layout space, where GONE would remove it.
            if (MediaStatus.PLAYER_STATE_BUFFERING == state) {
                progressMenu.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                playOverlay.setVisibility(View.INVISIBLE);
            } else if (MediaStatus.PLAYER_STATE_IDLE == state) {
                progressMenu.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                playOverlay.setVisibility(View.INVISIBLE);
            } else if (MediaStatus.PLAYER_STATE_PAUSED == state) {
                progressMenu.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ic_av_play_dark);
                playOverlay.setVisibility(View.VISIBLE);
                playOverlay.setImageResource(R.drawable.cc_play_icon);
            } else if (MediaStatus.PLAYER_STATE_PLAYING == state) {
                progressMenu.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ic_av_pause_dark);
                playOverlay.setVisibility(View.VISIBLE);
                playOverlay.setImageResource(R.drawable.cc_pause_icon);
            } else {
                // State 0 is shown as loading. Any other unknown value is only logged, and the
                // controls keep their previous look.
                if(state == 0) {
                    progressMenu.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    playOverlay.setVisibility(View.INVISIBLE);
                }else {
                    AppLogger.log(TAG, "Unexpected PlaybackStatus: " + state, Log.ERROR);
                }
            }
        }
    }

    @Override
    public void setStreamType(int streamType) {
        if (txtStreamType != null) {
            txtStreamType.setText(String.valueOf(streamType));
        }
    }

    @Override
    public void updateSeekbar(int position, int duration) {
        mediaLength.setText(getTimeFromMillis(duration));
        currPosition.setText(getTimeFromMillis(position));

        // The position is converted to a 0–100 percentage, matching the seek math in
        // getProgressChangeListener. For example, 1,800,000 of 7,200,000 gives 25. A duration of 0
        // gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        double seekBarPosition = (position * 100.0) / duration;

        // The icon is not reset while buffering, so it stays active while the seek is still
        // loading.
        if ((rewindPosition > position) && (MediaStatus.PLAYER_STATE_BUFFERING != mediaAuthFragment.getPlaybackState())) {
            rewind.setImageResource(R.drawable.chromecast_30_second_rewind);
            rewindPosition = 0;
        }

        if (progressBar != null) {
            progressBar.setProgress((int) seekBarPosition);
        }
        // Kept so closeActivity can hand the latest position to the details screen.
        resumePoint = position;
    }

    @Override
    public void adjustControllersForLiveStream(boolean isLiveStream) {

    }

    @Override
    public void updateControllersStatus(boolean enabled) {

    }

    @Override
    public void setVolume(int value){
        // Remote volume updates are skipped while the user drags, so the thumb does not jump under
        // the finger.
        if(volumeControl != null && !volumeControl.isUserSliding()){
            volumeControl.setProgress(value);
        }
    }


    @Override
    public void showLoading(boolean visible) {
        if (txtLoadingText != null) {
            txtLoadingText.setText(visible ? getString(R.string.loading_msg) : "");
        }
    }

    @Override
    public void closeActivity() {

        // Chooses where to go after casting ends. The screen finishes if there are no extras or no
        // usable content id. It does nothing if the extras have no "media" bundle. Otherwise it
        // returns to movie details carrying resumePoint.
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            finish();
        } else {
            Bundle mediaBundle = bundle.getBundle("media");
            if (mediaBundle != null) {
                // Rebuilds the cast MediaInfo from the bundle only to read the content id from its
                // metadata.
                MediaInfo mInfo = Utils.toMediaInfo(mediaBundle);

                int starzcontentId = 0;
                try {
                    // A missing or non-numeric id makes parseInt throw NumberFormatException. The
                    // id then stays 0 and the screen just finishes.
                    starzcontentId = Integer.parseInt(mInfo.getMetadata().getString("starzContentId"));
                } catch (NumberFormatException ex) {
                }
                if (starzcontentId == 0) {
                    finish();
                } else {
                    int topContentId = 0;
                    // The details screen shows the top-level content, so its id is looked up, with
                    // the item's own id as the fallback when none is found.
                    PlayContent playContent = AppConfig.getInstance().getPlayContent(starzcontentId);
                    if (playContent != null) {
                        topContentId = playContent.getTopContentId();
                    }
                    if (topContentId == 0) {
                        topContentId = starzcontentId;
                    }
                    // When movie info started this screen, the resume point goes back through the
                    // static field and finishing returns to that screen. Otherwise a new details
                    // screen is opened.
                    if(MovieInfoActivity.EA_STARTED_FROM_MIA) {
                        MovieInfoActivity.overrideResumePoint = resumePoint;
                        finish();
                    } else{
                        openMovieDetails(topContentId, resumePoint);
                    }
                }
            }
        }
    }

    private void openMovieDetails(int contentId, int resumePoint){
        // Extras are keyed by the enum constant names that MovieInfoActivity defines.
        Intent i = new Intent(this, MovieInfoActivity.class);
        i.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), contentId);
        i.putExtra(MovieInfoActivity.EXTRAS.RESUME_POINT.name(), resumePoint);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeActivity, so the resume point is carried even when the user
        // simply leaves.
        closeActivity();
    }

    @Override
    public void setExpandedControlListener(IExpandedControlListener mListener) {

    }

}
