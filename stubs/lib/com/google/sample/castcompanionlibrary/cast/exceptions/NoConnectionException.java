/*
 * Stand-in for com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException (cast companion
 * library), which no registry serves.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * No device is connected.
 */
public class NoConnectionException extends Exception {

    public NoConnectionException() {
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
