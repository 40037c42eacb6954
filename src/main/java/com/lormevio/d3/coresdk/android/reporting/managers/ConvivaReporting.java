/*
 * Wraps the static LivePass API for one video session at a time. The singleton holds the API key
 * and the current session id, where -1 means no session, and static flags decide whether LivePass
 * is called and whether debug lines are logged. createSession records the id, stopSession cleans
 * it up and resets it, and the other calls act on that id. The nested builders assemble
 * ConvivaContentInfo and event attribute maps, skipping null or empty values.
 */
package com.lormevio.d3.coresdk.android.reporting.managers;

import android.content.Context;
import android.widget.VideoView;

import com.lormevio.d3.coresdk.android.util.D3Log;
import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;

import java.util.HashMap;
import java.util.Map;

public class ConvivaReporting {

    private final static String TAG = ConvivaReporting.class.getSimpleName();
    private static ConvivaReporting convivaReporting = null;
    /**
     * Gates init, session creation and cleanup, events, errors, pause and traces. startPreroll,
     * stopPreroll and attachSession call LivePass regardless of it.
     */
    private static boolean isEnabled = false;
    private static boolean isDebug = false;

    private String apiKey = null;
    private int sessionId;
    private String viewerId;

    private ConvivaReporting() {
        super();
    }
    public static ConvivaReporting getInstance(String apiKey, Context appContext) {
        // Only the first call builds the instance, so the apiKey and context passed on later calls
        // are ignored.
        if (null == convivaReporting) {
            convivaReporting = new ConvivaReporting();
            convivaReporting.apiKey = apiKey;
            convivaReporting.sessionId = -1;
            try {
                // Init runs only if setEnabled(true) came before this first call; enabling later
                // does not init.
                if (isEnabled) {
                    LivePass.init(apiKey, appContext);
                }
            } catch (Exception ex) {
                D3Log.e(TAG, "Init failed " + ex);
                // The instance is already stored by this point, so later calls return it without
                // another init attempt.
                return null;
            }
        }
        return convivaReporting;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int createSession(VideoView videoView, ConvivaContentInfo convivaMetadata) {
        // Used only in log text; a null view makes a deferred session that attachSession can bind
        // later.
        String isDeffered = (videoView == null) ? "Deferred " : "";
        try {

            Map<String, Object> options = new HashMap<String, Object>();
            options.put("explicitPlayerPaused", true);
            if (isEnabled) {
                // When disabled, sessionId keeps its old value, -1 at first, and that value is
                // returned.
                sessionId = LivePass.createSession(videoView, convivaMetadata, options);
            }
        } catch (Exception e) {
            D3Log.e(TAG, "Create" + isDeffered + "Session " + e);
            e.printStackTrace();
        }
        if (isDebug) D3Log.d("CONVIVA D3", isDeffered + "Session started " + sessionId);

        return sessionId;
    }

    public int createDeferredSession(ConvivaContentInfo convivaMetadata) {
        return createSession(null, convivaMetadata);
    }

    public void stopSession() {
        if (isDebug) D3Log.d("CONVIVA D3", "Stop Session called " + sessionId);
        // A negative id means no session, so a second stop call does nothing.
        if (sessionId >= 0) {
            if (isEnabled) {
                LivePass.cleanupSession(sessionId);
            }
            // Reset even when disabled, so the next createSession starts clean.
            sessionId = -1;
        }
    }

    public static void setEnabled(boolean aIsEnabled) {
        isEnabled = aIsEnabled;
    }

    public static void setDebug(boolean aIsDebug) {
        isDebug = aIsDebug;
        // Traces are toggled only while enabled; isDebug also controls the local debug logging
        // here and in the builders.
        if (isEnabled) {
            LivePass.toggleTraces(isDebug);
        }
    }

    public void sendEvent(String eventName, ConvivaEventAttributes attributes) {
        if (isEnabled) {
            // A private member of a nested class is reachable from the outer class, so the raw map
            // goes straight to LivePass.
            LivePass.sendEvent(eventName, attributes.getAttributes());
        }
    }

    public void sendError(String errorMessage) {
        if (isDebug) D3Log.d("CONVIVA D3", "Error Message  " + errorMessage);
        if (isEnabled) {
            // Reported against the current id, even when it is -1.
            LivePass.reportError(sessionId, errorMessage, 1);
        }
    }

    public void playerPaused(boolean paused) {
        if (isDebug) D3Log.d("CONVIVA D3", "Firing Video Paused : " + paused);
        if (isEnabled) {
            //pause/resume
            LivePass.playerPaused(sessionId, paused);
        }
    }

    public void startPreroll() {
        try {
            // Both calls share one try, so if adStart throws, pauseMonitor is skipped.
            LivePass.adStart(sessionId);
            LivePass.pauseMonitor(sessionId);
        } catch (Exception e) {
            D3Log.e(TAG, "pauseMonitor failed " + e);
            e.printStackTrace();
        }
    }

    public void stopPreroll() {
        LivePass.adEnd(sessionId);
    }

    public void attachSession(VideoView videoView) {
        try {
            LivePass.attachStreamer(sessionId, videoView);
        } catch (Exception e) {
            D3Log.e(TAG, "attachStreamer failed " + e);
            e.printStackTrace();
        }
    }

    public static class ConvivaContentInfoBuilder {
        String assetName;
        Map<String, String> tags = new HashMap<>();
        String defaultReportingCdnName;
        String streamUrl;
        String playerName;
        String viewerId;
        boolean isLive;

        public ConvivaContentInfoBuilder setAssetName(String assetName) {
            if (isDebug) D3Log.d("CONVIVA", "AssetName : " + assetName);

            this.assetName = assetName;
            return this;
        }

        public ConvivaContentInfoBuilder setCDNName(String defaultReportingCdnName) {
            if (isDebug) D3Log.d("CONVIVA", "defaultReportingCdnName : " + defaultReportingCdnName);
            this.defaultReportingCdnName = defaultReportingCdnName;
            return this;
        }

        public ConvivaContentInfoBuilder setIsLive(boolean isLive) {
            if (isDebug) D3Log.d("CONVIVA", "isLive : " + isLive);
            this.isLive = isLive;
            return this;
        }

        public ConvivaContentInfoBuilder setStreamURL(String streamUrl) {
            if (isDebug) D3Log.d("CONVIVA", "streamUrl : " + streamUrl);
            this.streamUrl = streamUrl;
            return this;
        }

        public ConvivaContentInfoBuilder setPlayerName(String playerName) {
            if (isDebug) D3Log.d("CONVIVA", "playerName : " + playerName);
            this.playerName = playerName;
            return this;
        }

        public ConvivaContentInfoBuilder setViewerId(String viewerId) {
            if (isDebug) D3Log.d("CONVIVA", "viewerId : " + viewerId);
            this.viewerId = viewerId;
            return this;
        }

        public ConvivaContentInfoBuilder addTag(TagKeys key, String value) {
            // Null and "" values are skipped, so a tag is never set empty, and re-adding a key
            // replaces its value.
            if (value != null && !"".equals(value)) {
                if (isDebug) D3Log.d("CONVIVA", "Tag added " + key.keyName() + "    " + value);
                tags.put(key.keyName(), value);
            }
            return this;
        }

        public ConvivaContentInfo build() {
            // The asset name and the builder's own tag map go to the constructor.
            ConvivaContentInfo convivaContentInfo = new ConvivaContentInfo(assetName, tags);

            // A null CDN, stream URL or viewer id leaves the content info's own value untouched,
            // while playerName and isLive are always assigned, even when null or false.
            if (null != defaultReportingCdnName) {
                convivaContentInfo.defaultReportingCdnName = defaultReportingCdnName;
            }
            if (null != streamUrl) {
                convivaContentInfo.streamUrl = streamUrl;
            }

            if (null != viewerId) {
                convivaContentInfo.viewerId = viewerId;
            }

            convivaContentInfo.playerName = playerName;
            convivaContentInfo.isLive = isLive;
            return convivaContentInfo;
        }

        public enum TagKeys {
            contentId,
            contentType,
            seriesName,
            season,
            episodeName,
            episodeNumber,
            affiliate,
            title,
            accessType,
            connectionType,
            playerVersion,
            rating,
            isPromo,
            carrier,
            accountId,
            /**
             * Only this key is given explicitly; the others use the constant's name, so contentId
             * is sent as "contentId".
             */
            deviceId("c3.device.id"),
            scheduledItemID;

            private String key = null;

            TagKeys() {
                key = name();
            }

            TagKeys(String key) {
                this.key = key;
            }

            public String keyName() {
                return key;
            }
        }
    }

    public static class ConvivaEventAttributes {
        private Map<String, Object> attributes = new HashMap<String, Object>();

        private Map<String, Object> getAttributes() {
            return attributes;
        }

        public ConvivaEventAttributes addAttribute(EventKeys key, String value) {
            if (value != null && !"".equals(value)) {
                if (isDebug) D3Log.d("CONVIVA", "Event Attribute added " + key.keyName() + "    " + value);
                attributes.put(key.keyName(), value);
            }
            return this;
        }

        @Override
        public String toString() {
            return attributes.toString();
        }

        /**
         * Maps each attribute to its key string, for example appName is sent as "pn".
         */
        public enum EventKeys {
            appName("pn"),
            assetName("an"),
            affiliate("affiliate"),
            accountId("accountId");

            private String key = null;

            EventKeys(String key) {
                this.key = key;
            }

            public String keyName() {
                return key;
            }
        }
    }
}
