package com.evlalio.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Result of a TCP connect test on one host and port.
 */
public class Ping {

    public enum Status {
        SUCCESS, FAILURE
    }

    private final Status status;

    private Ping(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Opens and closes a socket to host:port. SUCCESS when the connection is accepted within
     * timeout milliseconds, FAILURE otherwise. Blocks, so it must not run on the UI thread.
     */
    public static Ping ping(String host, int port, int timeout) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return new Ping(Status.SUCCESS);
        } catch (IOException e) {
            return new Ping(Status.FAILURE);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
