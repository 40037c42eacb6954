/*
 * Stand-in for com.google.android.gms.cast.MediaInfo (Google Play services cast), which no
 * registry serves.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Describes one media item for the receiver. Built with {@link Builder}.
 */
public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private String mContentType;
    private int mStreamType;
    private MediaMetadata mMetadata;
    private long mStreamDuration;
    private JSONObject mCustomData;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getStreamType() {
        return mStreamType;
    }

    /**
     * Never null for a MediaInfo from the Builder: a generic one is made when none was set.
     */
    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public static class Builder {
        private final MediaInfo mMediaInfo;

        public Builder(String contentId) {
            mMediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mMediaInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mMediaInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMediaInfo.mMetadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            mMediaInfo.mStreamDuration = duration;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mMediaInfo.mCustomData = customData;
            return this;
        }

        /**
         * The Cast SDK's build throws IllegalArgumentException when the content type or stream
         * type is missing and leaves absent metadata null; this stub checks nothing, keeps the
         * stream type at 0 if unset, and fills in generic metadata.
         */
        public MediaInfo build() {
            if (mMediaInfo.mMetadata == null) {
                mMediaInfo.mMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            }
            return mMediaInfo;
        }
    }
}
