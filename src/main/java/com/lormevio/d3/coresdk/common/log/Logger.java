package com.lormevio.d3.coresdk.common.log;

/**
 * Logging calls used by the common package, so that it does not depend on Android's logging.
 * D3LogAdapter forwards them to D3Log on Android.
 */
public interface Logger {

    void i(String tag, String message);

    void w(String tag, String message);

    void d(String tag, String message);

    void e(String tag, String message, Throwable exception);

    void e(String tag, String message);

}
