package com.alroto.android.model;

/**
 * One item of the user's playlist queue as the play-auth service sends it, with the service's
 * PascalCase field names.
 */
public class PlaybackUserContentQueue {
    private int ContentId;
    private int Order;

    public int getContentId() {
        return ContentId;
    }

    public int getOrder() {
        return Order;
    }

    @Override
    public String toString() {
        return "PlaybackUserContentQueue{" +
                "ContentId=" + ContentId +
                ", Order=" + Order +
                '}';
    }
}
