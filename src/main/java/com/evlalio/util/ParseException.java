package com.evlalio.util;

/**
 * Checked error of a {@link DataParser}: the input could not be read into a result.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    /**
     * Wraps the error that stopped the parse; it is kept as the cause.
     */
    public ParseException(Throwable cause) {
        super(cause);
    }
}
