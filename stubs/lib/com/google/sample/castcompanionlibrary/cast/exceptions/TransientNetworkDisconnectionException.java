/*
 * Stand-in for com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException (cast companion
 * library), which no registry serves.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * The connection to the device is down for a moment.
 */
public class TransientNetworkDisconnectionException extends Exception {

    public TransientNetworkDisconnectionException() {
    }

    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}
