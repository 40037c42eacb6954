package com.lormevio.d3.android.common.cast.exception;

/**
 * Thrown when the second screen refuses a command. It wraps the library's exception.
 */
public class SecondScreenException extends Exception {

    private static final long serialVersionUID = 1L;

    public SecondScreenException(Throwable cause) {
        super(cause);
    }
}
