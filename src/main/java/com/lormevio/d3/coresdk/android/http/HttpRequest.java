/*
 * Holds one HTTP call's URL, optional body, request headers, captured response headers, status and
 * error string. It supplies the steps an HttpManager worker calls in order: prepare, then
 * prepareRequest for method, headers and body, then processConnect to read the status and follow
 * redirects, then processResponse. Subclasses provide the method and timeout and receive the
 * outcome through endingCall, onError or onStop. stop() and cancel() only change mDownloadStatus,
 * and the worker polls isStopped() between steps.
 */
package com.lormevio.d3.coresdk.android.http;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * Values for mDownloadStatus. In the shown code HttpManager.queue sets 1, stop() sets 5 and
     * cancel() sets 4, and isStopped() is true for 4 or 5.
     */
    public static final int DOWNLOAD_PENDING = 0;
    public static final int DOWNLOAD_IN_WORKERTHREAD_QUEUE = 1;
    public static final int DOWNLOAD_IN_PROGRESS = 2;
    public static final int DOWNLOAD_FINISHED = 3;
    public static final int DOWNLOAD_DELETED = 4;
    public static final int DOWNLOAD_STOPPED = 5;
    public static final int DOWNLOAD_ERROR = 6;

    public int mDownloadStatus;
    protected String mErrorString;
    protected String mUrl;

    /**
     * Passed to onStop, onError and endingCall. Nothing here changes the default "0".
     */
    protected String guid = "0";
    protected HashMap<String, String> reqHeaders;
    protected HashMap<String, String> resHeaders;
    /**
     * Filled by addDuplicate, and reset to null when processConnect ends on a success or on a kept
     * error response.
     */
    ArrayList<HttpRequest> duplicates;
    byte[] postData = null;
    /**
     * When true, response headers are copied into resHeaders.
     */
    boolean needHeaders;
    boolean ignoreServerErrors;

    public enum HttpRequestMethod {
        get("GET"), post("POST"), put("PUT"), delete("DELETE");
        private HttpRequestMethod(String value) {
            this.value = value;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }

    public HttpRequest() {
    }
    public HttpRequest(String url, byte[] post, boolean ignoreServerErrors, boolean headers) {
        setURL(url);
        this.postData = post;
        this.ignoreServerErrors = ignoreServerErrors;
        this.needHeaders = headers;
    }
    public HttpRequest(byte[] post, boolean ignoreServerErrors, boolean headers) {
        this.postData = post;
        this.ignoreServerErrors = ignoreServerErrors;
        this.needHeaders = headers;
    }
    /**
     * Defaults to not ignoring server errors and to collecting response headers.
     */
    public HttpRequest(String url,byte[] post) {
        this(url,post,false,true);
    }
    public String getUUID() {
        return guid;
    }
    public String getURL() {
        D3Log.i(getClass().getName(), "url:" + mUrl);
        return mUrl;
    }
    public void setURL(String url) {
        mUrl = url;
    }
    public void setPostData(byte[] post){
        this.postData = post;
    }

    public void setIgnoreServerErrors(boolean ignoreServerErrors) {
        this.ignoreServerErrors = ignoreServerErrors;
    }
    public void setNeedHeaders(boolean needHeaders) {
        this.needHeaders = needHeaders;
    }
    /**
     * Hook the worker runs after opening the connection. Returning false drops the request with no
     * callback.
     */
    public boolean prepare() {
        return true;
    }
    /**
     * With no body, only the method and headers are set. With a body, the length header is also
     * set and the body is written; for example, a 12-byte body sends Content-length "12". Any
     * failure in that path sets the error string and is rethrown as an IOException. Otherwise the
     * method returns true.
     */
    public boolean prepareRequest(HttpURLConnection conn) throws java.io.IOException {
        if (null == postData) {
            conn.setRequestMethod(getRequestMethod().getValue());
            processRequestHeaders(conn);
        } else {
            try {
                conn.setRequestMethod(getRequestMethod().getValue());
                processRequestHeaders(conn);
                conn.setRequestProperty("Content-length", "" + postData.length);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                D3Log.d(TAG, new String(postData));
                os.write(postData);
                os.flush();

            } catch (final Exception e) {
                setErrorString("Unable to connect to server");
                if (this instanceof D3ApiHttpRequest) {
                    ((D3ApiHttpRequest) this).setErrorCode(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_000);
                }
                throw new IOException("couldn't connect to the server");
            }
        }
        return true;
    }

    /**
     * getResponseCode sends the request and reads the status. A 302 or 307 is followed with a new
     * GET that reuses the timeout and request headers but not the body, recursing until a
     * non-redirect response.
     */
    public HttpURLConnection processConnect(HttpURLConnection conn) throws IOException {
        D3Log.d("SRV","HttpReqeust:processConnect");
        conn.setReadTimeout(getTimeout());
        int respCode = conn.getResponseCode();
        if (respCode == HttpURLConnection.HTTP_MOVED_TEMP || respCode == 307) {
            String loc = conn.getHeaderField("Location");
            D3Log.i(TAG, "redirected to:" + loc);
            if (loc == null) { //server should always return a redirection location
                setErrorString("Unable to connect to server");
                if (this instanceof  D3ApiHttpRequest) {
                    ((D3ApiHttpRequest)this).setErrorCode(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_001);
                }
                throw new IOException("server didn't return redirected location");
            }
            // The redirect's headers are captured here, but processResponse later rebuilds the map
            // from the final connection.
            if (needHeaders) processResponseHeaders(conn);
            conn.disconnect();
            conn = (HttpURLConnection) new URL(loc).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(getTimeout());
            processRequestHeaders(conn);
            conn = processConnect(conn);
        } else { //if this is a real response
            // 304 and 401 return at once, which skips the reset of duplicates. 200, 201, 202, 204
            // and 206 fall through as success.
            if (respCode == HttpURLConnection.HTTP_NOT_MODIFIED) { //not an error!
                return conn;
            } else if (respCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return conn;
            } else if (respCode == HttpURLConnection.HTTP_OK
                    || respCode == HttpURLConnection.HTTP_CREATED
					|| respCode == HttpURLConnection.HTTP_ACCEPTED
                    || respCode == HttpURLConnection.HTTP_NO_CONTENT
					|| respCode == HttpURLConnection.HTTP_PARTIAL) {
            } else {
                // For any other code, an empty error body uses the status message and throws, so a
                // bare 500 reaches the worker's IOException handler and onStop. This includes a
                // null getErrorStream, whose reader throws. A non-empty body becomes the error
                // string and the connection is returned, so the worker calls onError.
                StringBuffer errorString = new StringBuffer();
                try {
                    BufferedReader bis = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    for (;;) {
                        String line = bis.readLine();
                        if (line == null) {
                            break;
                        } else {
                            errorString.append(line);
                        }
                    }
                } catch (Exception ex) {
                    D3Log.i("SRV", "Exception trying to read from error Stream " + ex);
                }
                D3Log.i("SRV","error String " + errorString);
                D3Log.i(getClass().getName(), "response code:" + respCode);
                D3Log.i(TAG, "Message: " + conn.getResponseMessage());
                final boolean stringFromServer = !"".equals(errorString.toString());
                final String errorStr = stringFromServer ? errorString.toString() : conn.getResponseMessage();
                if (!stringFromServer) {
                    setErrorString(errorStr);
                    // For a subclass other than D3ApiHttpRequest the cast throws, and the
                    // ClassCastException is ignored, leaving only the error string set.
                    try{ ((D3ApiHttpRequest) this).setErrorCode(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_005); }catch(ClassCastException e){}
                    throw new IOException("server didn't return success");
                } else {
                    setErrorString(errorStr);
                    try {((D3ApiHttpRequest) this).setErrorCode(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.getForErrorCode(conn.getResponseCode()));} catch(ClassCastException e){}
                }
            }
        }
        duplicates = null;
        return conn;
    }

    /**
     * Rebuilds resHeaders on each call with lower-cased names, skipping the null key that holds
     * the status line. Several values are joined with "; " after each one, so ["a","b"] gives "a;
     * b; ". A name with no values gets no entry.
     */
    protected void processResponseHeaders(HttpURLConnection conn) throws java.io.IOException {
        resHeaders = new HashMap<String, String>();
        Map<String, List<String>> headers = conn.getHeaderFields();
        for (Iterator<String> it = headers.keySet().iterator(); it.hasNext(); ) {
            String headerName = it.next();
            if (headerName != null) {
                List<String> values = headers.get(headerName);
                if (values.size() != 1) {
                    StringBuilder temp = new StringBuilder();
                    for (String val : values) {
                        temp.append(val);
                        temp.append("; ");
                        resHeaders.put(headerName.toLowerCase(), temp.toString());
                    }
                } else {
                    resHeaders.put(headerName.toLowerCase(), values.get(0));
                }
            }
        }
    }
    /**
     * A duplicate skips header capture. The method always returns true.
     */
    public boolean processResponse(HttpURLConnection conn, boolean duplicate) throws IOException {
        if (!duplicate && needHeaders) {
            processResponseHeaders(conn);
        }
        return true;
    }

    /**
     * The worker calls onStop through doStop with the IOException as cause, or with null when the
     * request was stopped or refused.
     */
    protected abstract void onStop(Throwable e, String guid);
    protected abstract void onError(String guid);
    protected abstract void endingCall(HttpURLConnection aConn, String aGuid) throws IOException;
    protected abstract HttpRequestMethod getRequestMethod();
    protected abstract int getTimeout();

    /**
     * A network call already under way is not interrupted. The worker sees the new status at its
     * next check.
     */
    public void stop() {
        mDownloadStatus = DOWNLOAD_STOPPED;
    }
    public void cancel() {
        mDownloadStatus = DOWNLOAD_DELETED;
    }
    public boolean isStopped() {
        return (mDownloadStatus == DOWNLOAD_STOPPED) || (mDownloadStatus == DOWNLOAD_DELETED);
    }
    public boolean isCancelled() {
        return mDownloadStatus == DOWNLOAD_DELETED;
    }

    /**
     * Also applied to each redirected connection, so added headers follow redirects.
     */
    protected void processRequestHeaders(HttpURLConnection conn) throws java.io.IOException {
        if (reqHeaders != null) {
            for (Iterator<String> en = reqHeaders.keySet().iterator(); en.hasNext(); ) {
                String key = en.next();
                conn.setRequestProperty(key, reqHeaders.get(key));
                D3Log.d(TAG, "Added Header: " + key + ": " + reqHeaders.get(key));
            }
        }
    }

    /**
     * Creates the map on first use. Adding the same name again replaces its value.
     */
    protected void addRequestHeader(String header, String value) {
        if (reqHeaders == null) {
            reqHeaders = new HashMap<String, String>();
        }
        reqHeaders.put(header, value);
    }

    public void addDuplicate(HttpRequest req) {
        if (duplicates == null) {
            duplicates = new ArrayList<HttpRequest>();
        }
        duplicates.add(req);
    }

    /**
     * Requests are equal when their URLs match ignoring case. A non-HttpRequest or a null URL on
     * the other side gives false.
     */
    public boolean equals(Object o) {
        final String otherUrl = (o instanceof HttpRequest) ? ((HttpRequest)o).getURL() : null;
        return ((otherUrl != null)?
                otherUrl.equalsIgnoreCase(mUrl):
                false);
    }

    public HashMap<String, String> getHeaders(){
        return resHeaders;
    }

    /**
     * The worker clears this before each run, and treats a non-null value after processConnect as
     * an error response.
     */
    public void setErrorString(String aErrorString) {this.mErrorString = aErrorString;}
    public String getErrorString() {return this.mErrorString;}
}
