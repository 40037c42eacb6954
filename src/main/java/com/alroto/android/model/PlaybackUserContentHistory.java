package com.alroto.android.model;

import java.util.Date;

/**
 * One item of the user's viewing history as the play-auth service sends it. The fields carry the
 * service's PascalCase names, which is how they are read from its JSON.
 */
public class PlaybackUserContentHistory {
    private int PlayContentId;
    private int ResumeSeconds;
    private Date LastViewed;
    private boolean Completed;

    public int getPlayContentId() {
        return PlayContentId;
    }

    public int getResumeSeconds() {
        return ResumeSeconds;
    }

    public Date getLastViewed() {
        return LastViewed;
    }

    public boolean isCompleted() {
        return Completed;
    }

    @Override
    public String toString() {
        return "PlaybackUserContentHistory{" +
                "PlayContentId=" + PlayContentId +
                ", ResumeSeconds=" + ResumeSeconds +
                ", LastViewed=" + LastViewed +
                ", Completed=" + Completed +
                '}';
    }
}
