/*
 * Sends application log messages to a server as well as to the local log. initialize creates one
 * process-wide instance on its first call. Each level method writes through D3Log and, if its
 * category meets the configured threshold, calls postClientLog. postClientLog builds a
 * ClientLogData with device and platform details and queues a ClientLogRunnable on a single-thread
 * executor. That runnable sends the record through ClientLogHttpRequest and only logs whether it
 * succeeded.
 */
package com.lormevio.d3.coresdk.android.util;

import android.content.Context;

import com.lormevio.d3.coresdk.android.api.ClientLogHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest.D3ApiHttpRequestHTTPCode;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest.D3ApiHttpRequestProvider;
import com.lormevio.d3.coresdk.android.api.callbacks.D3ApiRequestSimpleCallback;
import com.lormevio.d3.coresdk.android.api.response.ClientLogData;
import com.lormevio.d3.coresdk.android.api.response.Platform;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientLog {

    /**
     * Null until initialize runs, so getInstance returns null before then.
     */
    private static ClientLog instance = null;
    private static String TAG = "ClientLogReporter";
    private Context context;
    private D3ApiHttpRequestProvider d3ApiHttpRequestProvider;
    private ClientLogData.MessageCategory messageCategory;
    /**
     * A single-thread executor runs uploads one at a time, in submission order, off the caller's
     * thread.
     */
    private ExecutorService service;

    private ClientLog(Context context, D3ApiHttpRequestProvider d3ApiHttpRequestProvider, ClientLogData.MessageCategory messageCategory) {
        this.context = context;
        this.d3ApiHttpRequestProvider = d3ApiHttpRequestProvider;
        this.messageCategory = messageCategory;
        service = Executors.newSingleThreadExecutor();
    }

    public static void initialize(Context context, D3ApiHttpRequestProvider d3ApiHttpRequestProvider,
                                  ClientLogData.MessageCategory messageCategory) {
        // Later calls are ignored, so the first context, provider and threshold stay for the life
        // of the process.
        if (instance == null)
            instance = new ClientLog(context, d3ApiHttpRequestProvider, messageCategory);
    }

    public static ClientLog getInstance() {
        return instance;
    }

    /**
     * Local output follows D3Log's own level, while remote posting depends only on
     * messageCategory. A message can therefore be uploaded without being printed locally, or
     * printed without being uploaded.
     */
    public void verbose(String tag, String msg) {
        D3Log.v(tag, msg);
        // Posts when the Verbose level number is at least the configured category's level number;
        // the other four methods use the same test with their own category.
        if (ClientLogData.MessageCategory.Verbose.getLevel() >= this.messageCategory.getLevel()) {
            this.postClientLog(tag + ": " + msg, ClientLogData.MessageCategory.Verbose);
        }
    }

    public void debug(String tag, String msg) {
        D3Log.d(tag, msg);
        if (ClientLogData.MessageCategory.Debug.getLevel() >= this.messageCategory.getLevel()) {
            this.postClientLog(tag + ": " + msg, ClientLogData.MessageCategory.Debug);
        }
    }

    public void info(String tag, String msg) {
        D3Log.i(tag, msg);
        if (ClientLogData.MessageCategory.Info.getLevel() >= this.messageCategory.getLevel()) {
            this.postClientLog(tag + ": " + msg, ClientLogData.MessageCategory.Info);
        }
    }

    public void warn(String tag, String msg) {
        D3Log.w(tag, msg);
        if (ClientLogData.MessageCategory.Warn.getLevel() >= this.messageCategory.getLevel()) {
            this.postClientLog(tag + ": " + msg, ClientLogData.MessageCategory.Warn);
        }
    }

    public void error(String tag, String msg) {
        D3Log.e(tag, msg);
        if (ClientLogData.MessageCategory.Error.getLevel() >= this.messageCategory.getLevel()) {
            this.postClientLog(tag + ": " + msg, ClientLogData.MessageCategory.Error);
        }
    }

    private void postClientLog(String msg, ClientLogData.MessageCategory messageCategory) {
        if (instance == null || service == null) {
            return;
        }

        final ClientLogData clientLogData = new ClientLogData();
        // Device and platform details are gathered on the calling thread; only the HTTP send runs
        // on the executor.
        clientLogData.setDeviceId(Platform.getDeviceID(this.context));
        clientLogData.setMessage(msg);
        clientLogData.setMessageCategory(messageCategory);
        clientLogData.setSourceName(Platform.getManufacturer());
        clientLogData.setSourceVersion(Platform.getVersion());

        // The returned Future is discarded, so an exception thrown inside run is never observed by
        // the caller.
        service.submit(new ClientLogRunnable(clientLogData));
    }

    /**
     * An inner, non-static class, so run can read the enclosing instance's request provider.
     */
    class ClientLogRunnable implements Runnable {
        ClientLogData clientLogData;

        public ClientLogRunnable(ClientLogData clientLogData) {
            this.clientLogData = clientLogData;
        }

        @Override
        public void run() {
            // Both callbacks only write a debug line, so a failed send is not retried.
            ClientLogHttpRequest clientLogHttpRequest = new ClientLogHttpRequest(d3ApiHttpRequestProvider,
                    new D3ApiRequestSimpleCallback() {
                        @Override
                        public void onRequestSuccess() {
                            D3Log.d(TAG, "ClientLogHttpRequest sent");
                        }

                        @Override
                        public void onRequestFailed(D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode) {
                            D3Log.d(TAG, "ClientLogHttpRequest failed");
                        }
                    });

            clientLogHttpRequest.sendClientLog(this.clientLogData);
        }
    }

}
