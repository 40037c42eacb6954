/*
 * Stand-in for com.ralrivel.drmapi.android.WVEventListener (the DRM engine API), which no registry
 * serves.
 */
package com.ralrivel.drmapi.android;

import java.util.HashMap;

/**
 * Receives the DRM engine's events. The attribute map is never null.
 */
public interface WVEventListener {

    WVStatus onEvent(WVEvent event, HashMap<String, Object> attributes);
}
