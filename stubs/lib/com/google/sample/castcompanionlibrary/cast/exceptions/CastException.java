/*
 * Stand-in for com.google.sample.castcompanionlibrary.cast.exceptions.CastException (cast companion
 * library), which no registry serves.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * A request the device could not carry out.
 */
public class CastException extends Exception {

    public CastException() {
    }

    public CastException(String message) {
        super(message);
    }
}
