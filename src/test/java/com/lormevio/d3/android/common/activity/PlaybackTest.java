package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.program.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * Playing titles on a phone: from Home through the details screen to the full-screen player, on
 * the stand-in server and the DRM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DeviceVideoView.class)
public class PlaybackTest {

    private static final String MEDIA = "http://media.example/media/";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Test
    public void aFreeTitlePlaysForAGuestAndLeavingClosesItsSession() throws Exception {
        addMedia("m101");
        Set<String> before = server.getOpenSessions();
        AppTestSupport.startApp().get().startPlayback(101);
        AppTestSupport.nextActivity(MovieInfoActivity.class);
        ActivityController<LandscapeMediaPlayerActivity> player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
        final VideoPlayerView video = (VideoPlayerView) player.get().findViewById(R.id.landscape_video_view);

        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.isPlaying();
            }
        });
        final Set<String> started = server.getOpenSessions();
        started.removeAll(before);
        assertEquals(1, started.size());

        player.pause().stop().destroy();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.getOpenSessions().containsAll(started);
            }
        });
    }

    /** Registers a title's stream with the host's media player, an hour and a half long. */
    private static void addMedia(String mediaId) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + mediaId + ".mp4"), new ShadowMediaPlayer.MediaInfo(5400000, 0));
    }

    /** The texts of the dialog on screen. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * The host's VideoView as a device has it: it plays its path with a MediaPlayer (Robolectric's
     * shadow, which plays the media the test registered) and reports that player's state.
     */
    @Implements(VideoView.class)
    public static class DeviceVideoView extends ShadowSurfaceView {

        @RealObject
        private VideoView view;
        private MediaPlayer player;
        private boolean prepared;
        private boolean startWhenPrepared;
        private int seekWhenPrepared;
        private MediaPlayer.OnPreparedListener preparedListener;
        private MediaPlayer.OnCompletionListener completionListener;
        private MediaPlayer.OnErrorListener errorListener;

        @Implementation
        protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
            preparedListener = listener;
        }

        @Implementation
        protected void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            completionListener = listener;
        }

        @Implementation
        protected void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            errorListener = listener;
        }

        @Implementation
        protected void setVideoPath(String path) {
            setVideoURI(Uri.parse(path));
        }

        @Implementation
        protected void setVideoURI(Uri uri) {
            release();
            if (uri == null || uri.toString().isEmpty()) {
                return;
            }
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(mp);
                    }
                    if (seekWhenPrepared != 0) {
                        mp.seekTo(seekWhenPrepared);
                    }
                    if (startWhenPrepared) {
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return errorListener == null || errorListener.onError(mp, what, extra);
                }
            });
            try {
                player.setDataSource(uri.toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            player.prepareAsync();
        }

        @Implementation
        protected void start() {
            if (prepared) {
                player.start();
            } else {
                startWhenPrepared = true;
            }
        }

        @Implementation
        protected void pause() {
            if (prepared && player.isPlaying()) {
                player.pause();
            }
            startWhenPrepared = false;
        }

        @Implementation
        protected void seekTo(int msec) {
            if (prepared) {
                player.seekTo(msec);
            } else {
                seekWhenPrepared = msec;
            }
        }

        @Implementation
        protected boolean isPlaying() {
            MediaPlayer current = player;
            return current != null && prepared && current.isPlaying();
        }

        @Implementation
        protected int getCurrentPosition() {
            MediaPlayer current = player;
            return current != null && prepared ? current.getCurrentPosition() : 0;
        }

        @Implementation
        protected int getDuration() {
            MediaPlayer current = player;
            return current != null && prepared ? current.getDuration() : -1;
        }

        @Implementation
        protected void stopPlayback() {
            release();
        }

        private void release() {
            if (player != null) {
                player.release();
            }
            player = null;
            prepared = false;
            startWhenPrepared = false;
            seekWhenPrepared = 0;
        }
    }
}
