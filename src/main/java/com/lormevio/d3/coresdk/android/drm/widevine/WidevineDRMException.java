/*
 * Defines the Widevine-specific DRMException, whose numeric codes from 2020 to 2028 are passed to
 * the base constructors as the errorCode.
 */
package com.lormevio.d3.coresdk.android.drm.widevine;

import com.lormevio.d3.coresdk.android.drm.DRMException;

/**
 * Widevine DRM Exception
 */
public class WidevineDRMException extends DRMException {
    private static final long serialVersionUID = 1L;

    public static final int DRM_NO_UNPROTECTED_URI_EXCEPTION = 2021;
    public static final int DRM_INITIALIZE_FAILED = 2022;
    public static final int DRM_LICENSE_FAILED = 2023;
    public static final int DRM_REGISTRATION_FAILED = 2024;
    public static final int DRM_PLAYBACK_FAILED = 2025;
    public static final int DRM_NO_CONNECTION = 2026;
    public static final int DRM_NO_STORAGE = 2027;
    public static final int DEVICE_ABR_UNSUPPORTED = 2028;
    /**
     * This code sits at 2020, below the run of 2021 to 2028 above it.
     */
    public static final int DRM_STORAGE_NOT_ACCESSIBLE_EXCEPTION = 2020;

    public static final String CUSTOM_ERROR_ATTRIBUTE = "CUSTOM_WV_ERROR";

    /**
     * Public, and neither constructor sets it, so it stays 0 unless a caller assigns it.
     */
    public int scenarioCode;

    public WidevineDRMException(int errorCode) {
        super(errorCode);
    }

    public WidevineDRMException(int errorCode, String message) {
        super(errorCode, message);
    }
}
