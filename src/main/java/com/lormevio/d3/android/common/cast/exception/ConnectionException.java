package com.lormevio.d3.android.common.cast.exception;

/**
 * Thrown when there is no connection to the second screen. It wraps the library's exception.
 * It is not a TransientConnectionException, so callers catch the two separately.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
