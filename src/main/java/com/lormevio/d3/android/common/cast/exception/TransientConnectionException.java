package com.lormevio.d3.android.common.cast.exception;

/**
 * Thrown when the connection to the second screen is lost for a while. It wraps the library's
 * exception.
 */
public class TransientConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransientConnectionException(Throwable cause) {
        super(cause);
    }
}
