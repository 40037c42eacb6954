/*
 * Stand-in for com.conviva.LivePass (Conviva video analytics), which no registry serves. It sends
 * nothing anywhere: each call is logged under the tag "LivePass".
 */
package com.conviva;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class LivePass {

    private static final String TAG = "LivePass";

    private static int sNextSessionId;

    /**
     * The context is ignored and the key is only logged; the real library uses both to set itself
     * up before any session is created.
     */
    public static void init(String apiKey, Context context) {
        Log.i(TAG, "init " + apiKey);
    }

    /**
     * Session ids count up from 0.
     */
    public static int createSession(Object streamer, ConvivaContentInfo contentInfo, Map<String, Object> options) {
        int sessionId = sNextSessionId++;
        Log.i(TAG, "createSession " + sessionId + " streamer=" + streamer + " " + contentInfo + " options=" + options);
        return sessionId;
    }

    public static void cleanupSession(int sessionId) {
        Log.i(TAG, "cleanupSession " + sessionId);
    }

    public static void toggleTraces(boolean on) {
        Log.i(TAG, "toggleTraces " + on);
    }

    public static void sendEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "sendEvent " + eventName + " " + attributes);
    }

    public static void reportError(int sessionId, String errorMessage, int severity) {
        Log.i(TAG, "reportError " + sessionId + " severity " + severity + ": " + errorMessage);
    }

    public static void playerPaused(int sessionId, boolean paused) {
        Log.i(TAG, "playerPaused " + sessionId + " " + paused);
    }

    public static void adStart(int sessionId) {
        Log.i(TAG, "adStart " + sessionId);
    }

    public static void adEnd(int sessionId) {
        Log.i(TAG, "adEnd " + sessionId);
    }

    public static void pauseMonitor(int sessionId) {
        Log.i(TAG, "pauseMonitor " + sessionId);
    }

    public static void attachStreamer(int sessionId, Object streamer) {
        Log.i(TAG, "attachStreamer " + sessionId + " " + streamer);
    }
}
