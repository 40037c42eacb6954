package com.lormevio.d3.android.common.mediaplayer;

import android.media.MediaPlayer;

import com.alroto.android.util.AppLogger;

/**
 * Exception for VideoView, which is extending. MediaPlayer.OnErrorListener to
 * handle playback error
 *
 * This class will contain all error codes defined and used across the application to report an exception
 *
 */

public class PlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PlaybackException.class.getSimpleName();

    /* List of generic errors used */
    public static final int GENERAL_ERROR = -3000;
    /**
     * Codes derived from what/extra by getErrorCode are always one of these three values.
     */
    public static final int INVALID_STREAM_ERROR = -3001;
    public static final int CONNECTION_ERROR = -3004;

    /* Playback error code received from {mediaplayer_what, mediaplayer_extra} enum  */
    private int playbackErrorCode;


    /* Error specifics from media player */
    private int what;
    private int extra;

    private int scenarioCode;

    /**
     * enum used to match extra value of {@link MediaPlayer.OnErrorListener#onError(MediaPlayer, int, int)}
     */
    enum MediaPlayerExtra {
        MEDIA_ERROR_IO(MediaPlayer.MEDIA_ERROR_IO), //-1004
        MEDIA_ERROR_MALFORMED(MediaPlayer.MEDIA_ERROR_MALFORMED), //-1007
        MEDIA_ERROR_UNSUPPORTED(MediaPlayer.MEDIA_ERROR_UNSUPPORTED), //-1010
        MEDIA_ERROR_TIMED_OUT(MediaPlayer.MEDIA_ERROR_TIMED_OUT); //-110

        int extra;

        MediaPlayerExtra(int errCode) {
            extra = errCode;
        }
        /**
         * Returns null for any extra outside the four known values, which sends getErrorCode on to
         * the what code.
         */
        public static MediaPlayerExtra getMediaPlayerExtra(int code) {
            switch (code) {
                case MediaPlayer
                        .MEDIA_ERROR_IO:
                    return MEDIA_ERROR_IO;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    return MEDIA_ERROR_MALFORMED;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    return MEDIA_ERROR_UNSUPPORTED;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    return MEDIA_ERROR_TIMED_OUT;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Derives the playback error code from the media player's what/extra pair. Use the
     * four-argument form to supply a code directly.
     */
    public PlaybackException(int what, int extra, int senarioCode) {
        this(getErrorCode(what, extra), what, extra, senarioCode);
    }

    public PlaybackException(int playbackErrorCode, int what, int extra, int senarioCode) {
        super();
        // Every construction logs a warning, even when the exception is never thrown.
        AppLogger.w(TAG, "Playback Error code is " + playbackErrorCode);
        this.playbackErrorCode = playbackErrorCode;
        this.what = what;
        this.extra = extra;
        this.scenarioCode = senarioCode;
    }

    /* Returns the error code */
    public int getErrorCode() {
        return playbackErrorCode;
    }

    /**
     * @return what value reported by {@link MediaPlayer.OnErrorListener}
     */
    public int getWhat() {
        return what;
    }

    /**
     * @return extra value reported by {@link MediaPlayer.OnErrorListener}
     */
    public int getExtra() {
        return extra;
    }

    public int getScenarioCode() {
        return scenarioCode;
    }


    /**
     * Map to D3 specific error codes
     *
     * @param what
     * @param extra
     * @return
     */
    private static int getErrorCode(int what, int extra) {
        // This default only survives through the extra branch, where every case overwrites it.
        int err = CONNECTION_ERROR;

        // A recognised extra takes precedence over what. For example, what=MEDIA_ERROR_SERVER_DIED
        // with extra=MEDIA_ERROR_MALFORMED yields INVALID_STREAM_ERROR, not CONNECTION_ERROR.
        MediaPlayerExtra mpExtra = MediaPlayerExtra.getMediaPlayerExtra(extra);
        if (mpExtra != null) {
            AppLogger.i(TAG, "PlaybackError : Identified the extra " + mpExtra.extra);
            switch (mpExtra) {
                case MEDIA_ERROR_IO:
                    err = CONNECTION_ERROR;
                    break;
                // MALFORMED deliberately falls through to UNSUPPORTED, so both map to
                // INVALID_STREAM_ERROR.
                case MEDIA_ERROR_MALFORMED:
                    // Bytestream not conforming to the relevant standard(s)
                case MEDIA_ERROR_UNSUPPORTED:
                    // Bytestream conforming to specifications but the feature is not supported
                    err = INVALID_STREAM_ERROR;
                    break;
                case MEDIA_ERROR_TIMED_OUT:
                    // some operation takes too long to complete
                    err = CONNECTION_ERROR;
                    break;
                default:
                    break;
            }

            return err;
        }

        // Reached only when extra is not one of the four known values.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                err = INVALID_STREAM_ERROR;
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                err = CONNECTION_ERROR;
                break;
            // MEDIA_ERROR_UNKNOWN and any unlisted what value both become GENERAL_ERROR. For
            // example, what=MEDIA_ERROR_UNKNOWN with extra=0 gives GENERAL_ERROR.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            default:
                err = GENERAL_ERROR;
        }
        return err;
    }
}
