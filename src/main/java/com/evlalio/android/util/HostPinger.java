/*
 * Searches the addresses that share the first three parts of a dotted address for one that answers
 * on the given port, and passes the result to the callback through AbstractTask.
 */
package com.evlalio.android.util;

import com.evlalio.net.Ping;
import com.evlalio.util.AsyncCallback;

public class HostPinger extends AbstractTask<Void, Void, Ping> {

    private final String ip;
    private final int port;
    private final int timeout;

    public HostPinger(String ip, int port, int timeout, AsyncCallback<Ping> callback) {
        super(callback);
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
    }

    @Override
    protected Ping doTask(Void... params) throws Exception {
        if (ip == null || ip.length() == 0) return null;
        final String[] arr = ip.split("\\.");
        if (arr.length < 3) return null;
        final String ip = String.format("%s.%s.%s.", arr[0], arr[1], arr[2]);
        Ping ping = null;
        // For a.b.c.d this tries a.b.c.0 through a.b.c.254 in order and stops at the first
        // success; if none succeeds, the last result, possibly null, is returned.
        for (int i=0; i<255; ++i) {
            ping = Ping.ping(ip+i, port, timeout);
            if (ping != null && ping.getStatus() == Ping.Status.SUCCESS) break;
        }
        return ping;
    }

}
