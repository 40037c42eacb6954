/*
 * Stand-in for com.ralrivel.drmapi.android.WVStatus (the DRM engine API), which no registry serves.
 */
package com.ralrivel.drmapi.android;

/**
 * Results of DRM engine calls, also sent under "WVStatusKey" in event attributes.
 */
public enum WVStatus {
    OK,
    NotInitialized,
    AlreadyInitialized,
    CantConnectToMediaServer,
    CantConnectToDrmServer,
    LostConnection,
    BadMedia,
    NotLicensed,
    LicenseDenied,
    LicenseExpired,
    AssetExpired,
    NotLicensedByRegion,
    LicenseRequestLimitReached,
    BadURL,
    FileNotPresent,
    NotRegistered,
    AlreadyRegistered,
    NotPlaying,
    AlreadyPlaying,
    FileSystemError,
    AssetDBWasCorrupted,
    MandatorySettingAbsent,
    SystemCallError,
    OutOfRange,
    TamperDetected
}
