package com.lormevio.d3.android.common.mediaplayer.closedcaption;

import com.lormevio.d3.android.common.mediaplayer.D3MediaPlayer;
import com.alroto.android.util.AppLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The class to manage Caption events with a separate thread.
 * If a ClosedCaptionListeneris is registered, the listener will receive a caption string
 * from this when a matching caption string is detected.
 */

public class ClosedCaption {

    /**
     * Used as the log tag for every message from this class.
     */
    protected final static String TAG = ClosedCaption.class.getName();

    private ScheduledExecutorService fixedRateExecutor;

    private D3MediaPlayer mMediaPlayer;

    private TimecodedText[] mTimecodedTextArray;

    private int currentIndex = -1;

    /**
     * One task instance is reused by every executor that startCaptioning creates.
     */
    private Runnable captionTask = createCaptionTask();

    private com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener listener;

    public ClosedCaption() {

    }

    /**
     * Set the MediaPlayer
     *
     * @param mediaPlayer
     */
    public void setMediaPlayer(D3MediaPlayer mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
    }

    /**
     * Finds the caption that covers the given timecode.
     *
     * @param timecode
     * @return the index of the caption, or -1 if there is none
     */
    private int getIndexForTimecode(long timecode) {

        // Caption i covers start_i < t <= start_(i+1), and the last caption covers everything
        // after its start. With starts 1000 and 2500: t=1000 gives -1, t=2000 gives 0, t=2500
        // gives 0, t=2600 gives 1. An empty array skips the loop and gives -1.
        final TimecodedText[] texts = mTimecodedTextArray;
        try {
            if (texts != null) {
                //noinspection ConstantConditions
                int ccArrBound = mTimecodedTextArray.length - 1;
                for (int i = 0; i <= ccArrBound; i++) {
                    // Short-circuit means [i + 1] is only read when i is below the last index.
                    if ((i == ccArrBound && timecode > mTimecodedTextArray[i].startTime) ||
                            (timecode > mTimecodedTextArray[i].startTime && timecode <= mTimecodedTextArray[i + 1].startTime)) {
                        return i;
                    }
                }
            }
        } catch (Throwable ex) {
            // Any failure, such as a null entry, is logged and reported as no caption.
            AppLogger.e(TAG, "Exception ", ex);
        }
        return -1;
    }

    private String getStringAtIndex(int index) {
        try {
            return mTimecodedTextArray[index].text;
        } catch (Throwable ex) {
            //Ignore
        }
        // Returned when the index is out of range or the array or entry is missing.
        return "Error";
    }

    /**
     * Set the TimecodedText array to the Closed Caption object
     *
     * @param timecodedTexts array of TimecodedText
     */
    public void setTimecodedTexts(TimecodedText[] timecodedTexts) {
        mTimecodedTextArray = timecodedTexts;
        currentIndex = -1;
    }

    /**
     * @return array of TimecodedText
     */
    public TimecodedText[] getTimecodedTexts() {
        return mTimecodedTextArray;
    }

    /**
     * Starts captioning. This method schedules a new timer
     */
    public void startCaptioning() {
        // A new executor is only made when none is running, so repeated calls do not stack timers.
        if (fixedRateExecutor == null || fixedRateExecutor.isShutdown()) {
            currentIndex = -1;
            fixedRateExecutor = Executors.newSingleThreadScheduledExecutor();
            // Polls the player every 100 ms, starting at once, so a caption change shows within
            // one tick.
            fixedRateExecutor.scheduleAtFixedRate(captionTask, 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops captioning. Cancels the caption scheduled timer
     */
    public void stopCaptioning() {
        if (fixedRateExecutor != null && !fixedRateExecutor.isShutdown()) {
            fixedRateExecutor.shutdown();
            try {
                // Blocks the caller for up to 60 seconds, and up to 60 more after shutdownNow.
                if (!fixedRateExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                    fixedRateExecutor.shutdownNow();
                    if (!fixedRateExecutor.awaitTermination(60, TimeUnit.SECONDS))
                        AppLogger.e(TAG, "Unable to terminae the executor service");
                }
            } catch (InterruptedException ie) {
                AppLogger.w(TAG, "ClosedCaption Thread was interrupted during Executor shutdown....");
                fixedRateExecutor.shutdownNow();
                ie.printStackTrace();
                // Restores the interrupt flag so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setCaptionListener(ClosedCaptionListener l) {
        listener = l;
    }


    private Runnable createCaptionTask() {
        return new Runnable() {
            @Override
            public void run() {

                try {
                    // Ticks are skipped while paused or seeking, or when there is no listener or
                    // player.
                    if (listener != null && mMediaPlayer != null && mMediaPlayer.isPlaying() && !mMediaPlayer.isSeeking()) {

                        long position = mMediaPlayer.getCurrentPosition();

                        int index = getIndexForTimecode(position);
                        // The listener is called only when the covering caption changes. A -1
                        // result keeps the last caption shown.
                        if (index != -1 && index != currentIndex) {
                            currentIndex = index;
                            listener.onCaptionUpdated(getStringAtIndex(index));
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.d(TAG, "Exception in running the caption task " + ex.getMessage());
                    // Any failure while running the task ends captioning until startCaptioning is
                    // called again.
                    fixedRateExecutor.shutdown();
                }
            }
        };
    }
}
