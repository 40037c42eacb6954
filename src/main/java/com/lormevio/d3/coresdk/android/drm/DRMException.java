package com.lormevio.d3.coresdk.android.drm;

/**
 * Base of the DRM exceptions. Carries the numeric error code that callers compare against the
 * subclass constants.
 */
public class DRMException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    public DRMException(int errorCode) {
        this.errorCode = errorCode;
    }

    public DRMException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
