/*
 * Implements the Logger interface by forwarding each call, unchanged, to the matching static D3Log
 * method, so code written against Logger writes through D3Log.
 */
package com.lormevio.d3.coresdk.common.log;

import com.lormevio.d3.coresdk.android.util.D3Log;

/**
 * Android adapter to Core SDK D3Log
 */
public class D3LogAdapter implements Logger {

    @Override
    public void i(String tag, String message) {
        D3Log.i(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        D3Log.w(tag, message);
    }

    @Override
    public void d(String tag, String message) {
        D3Log.d(tag, message);
    }

    /**
     * The Throwable is handed on with the message, so D3Log receives the exception itself.
     */
    @Override
    public void e(String tag, String message, Throwable exception) {
        D3Log.e(tag, message, exception);
    }

    @Override
    public void e(String tag, String message) {
        D3Log.e(tag, message);
    }

}
