/*
 * Holds two lists parsed for a user, playback history entries and queued playback entries, each
 * returned exactly as stored.
 */
package com.alroto.android.service.response;

import com.alroto.android.model.PlaybackUserContentHistory;
import com.alroto.android.model.PlaybackUserContentQueue;

import java.util.List;

public class UserResponse extends BaseResponse {


    /**
     * The fields share their element types' names; a bare name used as a value refers to the
     * field, which is why the setters assign without this.
     */
    private List<PlaybackUserContentHistory> PlaybackUserContentHistory;

    private List<PlaybackUserContentQueue> PlaybackUserContentQueue;


    public List<PlaybackUserContentHistory> getPlaybackUserContentHistory() {
        return PlaybackUserContentHistory;
    }

    public void setPlaybackUserContentHistory(List<PlaybackUserContentHistory> playbackUserContentHistory) {
        PlaybackUserContentHistory = playbackUserContentHistory;
    }

    public List<PlaybackUserContentQueue> getPlaybackUserContentQueue() {
        return PlaybackUserContentQueue;
    }

    public void setPlaybackUserContentQueue(List<PlaybackUserContentQueue> playbackUserContentQueue) {
        PlaybackUserContentQueue = playbackUserContentQueue;
    }
}
