/*
 * Runs HttpRequest objects on a fixed pool of worker threads that share one FIFO list, _waiting,
 * which is also the lock and wait/notify monitor for every hand-off. queue() appends a request and
 * wakes the workers. A worker takes the head and drives it through process(): prepare,
 * prepareRequest, processConnect, then processResponse with endingCall, or onError. Stops and I/O
 * failures end in onStop through doStop. When a worker finishes a request and finds the list
 * empty, the optional MarkListener is told.
 */
package com.lormevio.d3.coresdk.android.http;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class HttpManager {
    private Worker[] _workers;
    private ArrayList<HttpRequest> _waiting = new ArrayList<HttpRequest>();
    private MarkListener listener;
    /**
     * Clamped to at least 1 in init(), so new HttpManager(0) still starts one worker and
     * getWorkerCount() returns 1.
     */
    private int _maxWorkers;
    public HttpManager(int number) {
        _maxWorkers = number;
        init();
    }
    /**
     * Swallows any exception from the request's onStop so that a failing callback cannot end the
     * worker thread that called it. A null cause means a plain stop rather than an I/O failure.
     */
    private void doStop(HttpRequest req, Throwable e) {
        try {
            req.onStop(e, req.getUUID());
        }
        catch (Exception ce) {};
    }
    /**
     * Only the requests the workers are running now are affected, because each worker clears its
     * _stop flag when it returns to the queue. Waiting requests are removed here and get onStop,
     * under the queue lock so that no worker takes one meanwhile.
     */
    public void stopAll(){ //stop requests but keep workers spinning
        synchronized (_waiting) {
            for (int i=0; i<_workers.length; i++) {
                _workers[i].stopWorker();
            }
            while (_waiting.size() != 0) {
                HttpRequest req = (HttpRequest)_waiting.get(0);
                _waiting.remove(0);
                doStop(req, null);
            }
        }
    }
    /**
     * Sets every die flag first, then notifyAll lets workers blocked in wait() re-check the flag
     * and leave. A worker busy in process() finishes its current request before it sees the flag.
     */
    public void killAll() { //kill out all workers
        int i = 0;
        try {
            for (; i<_workers.length; i++) {
                _workers[i].die();
            }
            synchronized (_waiting){
                _waiting.notifyAll();
            }
            _workers = null;
        }
        catch (Exception e) {
            D3Log.i(getClass().getName(), "exception killing http:" + i);
            e.printStackTrace();
        }
    }
    private void close(HttpURLConnection hc) {
        if (hc != null) {
            try { hc.disconnect(); } catch (Exception e) {};
        }
    }
    public void setMarkListener(MarkListener markListener) {
        listener = markListener;
    }
    public static interface MarkListener {
        public void markReached();
    }

    public int getWorkerCount() {
        return _maxWorkers;
    }

    private void init() {
        if (_maxWorkers < 1) {
            _maxWorkers = 1;
        }
        if (_workers == null) {
            _workers = new Worker[_maxWorkers];
            for (int i=0; i<_maxWorkers; i++) {
                Worker w = new Worker();
                _workers[i] = w;
                _workers[i].start();
            }
        }
    }
    /**
     * notifyAll wakes every idle worker. One removes the request, and the rest find the list empty
     * and wait again.
     */
    public void queue(HttpRequest request) {
        D3Log.d("SRV","HttpManager:queue");
        request.mDownloadStatus = HttpRequest.DOWNLOAD_IN_WORKERTHREAD_QUEUE;

        synchronized (_waiting) {
            D3Log.d("SRV","HttpManager:queue Enter synchronized block");
            _waiting.add(request);
            D3Log.d("SRV","HttpManager:queue wake the workers");
            _waiting.notifyAll();
        }
    }

    /**
     * Returns the Content-Length the server reports, or -1 when it gives none or when the URL or
     * connection fails. The connection is disconnected in finally either way.
     */
    public static int getRemoteFileSize(String aURL) {
        int len = -1;

        try {
            URL url = new URL(aURL);
            URLConnection ucon = url.openConnection();

            try {
                len = ucon.getContentLength();
            } finally {
                if (ucon instanceof HttpURLConnection) {
                    ((HttpURLConnection) ucon).disconnect();
                }
            }
        }catch (Exception e){
            D3Log.d("SRV","Exceoption in getRemoteFileSize ");
        }
        return len;
    }
    /*
     * Worker class
     */
    private class Worker extends Thread {
        private volatile boolean _die;
        private volatile boolean _stop;
        public void die() {
            _die = true;
        }
        public void stopWorker() {
            _stop = true;
        }
        /**
         * The stop flags are checked again before each network step, so a stop takes effect at the
         * next check rather than interrupting a call. A false prepare() or a null from
         * processConnect ends the request with no callback. Any IOException overwrites the error
         * string with "Unable to connect to server" and calls onStop with it.
         */
        private void process(HttpRequest req){
            D3Log.d("SRV","HttpManager:process");
            HttpURLConnection hc = null;
            try {
                D3Log.i(getClass().getName(), "inside process:" + _stop + ":" + req);
                if (req.isStopped()) {
                    return;
                }
                String url = req.getURL();
                if (url == null) {
                    req.setErrorString("URL is invalid");
                    if (req instanceof D3ApiHttpRequest) {
                        ((D3ApiHttpRequest) req).setErrorCode(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_003);
                    }
                    doStop(req, null);
                    return;
                }
                if (_stop || req.isStopped()) { doStop(req, null); return; };
                // If opening fails, the worker sleeps 100 ms and tries once more. An IOException
                // from that second attempt goes to the handler below.
                try {
                    hc = (HttpURLConnection)new URL(url).openConnection();
                }
                catch (Exception e) {
                    // wait a bit and retry once
                    D3Log.i(getClass().getName(), "error connecting to:"+url);
                    try { Thread.sleep(100); } catch (Exception ce) {};
                    hc = (HttpURLConnection)new URL(url).openConnection();
                    if (hc == null) {
                        doStop(req, null);
                        req.setErrorString("Unable to open connection");
                        if (req instanceof D3ApiHttpRequest) {
                            ((D3ApiHttpRequest) req).setErrorCode(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_004);
                        }
                    }
                }
                if (!req.prepare()) {
                    return;
                }
                if (!_stop && !req.isStopped() && req.prepareRequest(hc)) {

                }
                else {
                    doStop(req, null);
                    return;
                }
                if (_stop || req.isStopped()) { doStop(req, null); return; }
                hc = req.processConnect(hc);
                if (hc == null) {
                    return;
                }
                if (_stop || req.isStopped()) { doStop(req, null); return; };
                D3Log.i(getClass().getName(), "processing:"+url);
                D3Log.i(getClass().getName()," req.getErrorString() : "+req.getErrorString());
                // A non-null error string here means processConnect kept an error response whose
                // body it read, for example a 404 with text. Such a request goes to onError
                // instead of the response handlers.
                if (req.getErrorString() ==  null) {
                    req.processResponse(hc, false);
                    req.endingCall(hc, req.getUUID());
                }
                else {
                    req.onError(req.getUUID());
                }
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                D3Log.i(getClass().getName(), "exception while processing:"+ioe.getMessage());
                req.setErrorString("Unable to connect to server");
                if (req instanceof  D3ApiHttpRequest) {
                    ((D3ApiHttpRequest)req).setErrorCode(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_000);
                }
                doStop(req, ioe);
            }
            finally{
                close(hc);
            }
        }
        public void run() {
            do{
                HttpRequest conn = null;
                D3Log.d("SRV","HttpManager:run() before synchronized block");
                synchronized (_waiting) {
                    D3Log.d("SRV","HttpManager:run() entered synchronized block");
                    while (!_die) {
                        // Cleared each time the worker comes back to the queue, which limits a
                        // stopAll() to the request that was running when it was called.
                        _stop = false;
                        if (_waiting.size() == 0) {
                            try {
                                D3Log.d("SRV","HttpManager:run() waiting");
                                _waiting.wait();
                                D3Log.d("SRV","HttpManager:run() waiting complete");
                            }
                            catch (InterruptedException ie) {}
                        }
                        else {
                            D3Log.d("SRV","HttpManager:run() pull request from _waiting queue");
                            conn = _waiting.get(0);
                            _waiting.remove(0);
                            break;
                        }
                    }
                }
                D3Log.d("SRV","HttpManager:run() exit synchronized block");
                if (conn != null) {
                    // die() can arrive between taking a request and running it. In that case the
                    // request gets onStop instead of being processed.
                    if (_die) {
                        HttpManager.this.doStop(conn, null);
                    }
                    else {
                        D3Log.d("SRV","HttpManager:run() call process");
                        // Cleared so that a leftover error from an earlier run of the same request
                        // object does not send it to onError.
                        conn.setErrorString(null);
                        process(conn);
                        // An empty list means the queue has drained, so the listener is told.
                        // Otherwise notifyAll wakes idle workers to take the remaining requests.
                        if (_waiting.size() == 0) {
                            if (listener != null) {
                                listener.markReached();
                            }
                        }
                        else {
                            synchronized (_waiting) {
                                _waiting.notifyAll();
                            }
                        }
                    }
                }
                D3Log.d("SRV","HttpManager:run() bottom of loop _die=" + _die );
            }while (!_die);
            D3Log.d("SRV","HttpManager:run() exit main loop die" );
            D3Log.i(getClass().getName(), "after do-while");
        }
    }
}
