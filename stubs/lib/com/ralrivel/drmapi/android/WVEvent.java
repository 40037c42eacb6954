/*
 * Stand-in for com.ralrivel.drmapi.android.WVEvent (the DRM engine API), which no registry serves.
 */
package com.ralrivel.drmapi.android;

/**
 * Events the DRM engine sends to its WVEventListener.
 */
public enum WVEvent {
    NullEvent,
    Initialized,
    InitializeFailed,
    Terminated,
    LicenseReceived,
    LicenseRequestFailed,
    LicenseRemoved,
    Registered,
    Unregistered,
    QueryStatus,
    EndOfList,
    Playing,
    Stopped,
    PlayFailed,
    SecureStore
}
