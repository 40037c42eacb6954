/*
 * Forwards error-level events to the server as client log entries. postEvent queues a task on a
 * single background thread, so the call returns at once and events are handled one by one in
 * posting order. Each task checks the level, takes two properties from the event's table and sends
 * them through a ClientLogHttpRequest built from the provider, logging success or failure.
 */
package com.lormevio.d3.coresdk.android.reporting.managers;

import com.lormevio.d3.coresdk.android.api.ClientLogHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.D3ApiRequestSimpleCallback;
import com.lormevio.d3.coresdk.android.api.response.ClientLogData;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManager;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientLogReportingManager implements ReportingManager {
    private static String TAG = "ClientLogReportingManager";
    private ExecutorService service = Executors.newSingleThreadExecutor();
    private D3ApiHttpRequest.D3ApiHttpRequestProvider d3ApiHttpRequestProvider;


    /**
     * This enables the {@link com.lormevio.d3.coresdk.android.api.ClientLogHttpRequest}
     */
    public ClientLogReportingManager(D3ApiHttpRequest.D3ApiHttpRequestProvider d3ApiHttpRequestProvider) {

        this.d3ApiHttpRequestProvider = d3ApiHttpRequestProvider;
    }

    @Override
    public void postEvent(ReportingEvent reportingEvent) {
        D3Log.d(TAG, "reportingEvent: " + reportingEvent);
        if(service!=null){
            // The task keeps the event reference, so changes made to the event before the task
            // runs are what get sent.
            service.submit(new ClientLogRunnable(reportingEvent));
        }
    }


    class ClientLogRunnable implements Runnable {

        private ReportingEvent reportingEvent;
        public ClientLogRunnable(ReportingEvent reportingEvent) {
            this.reportingEvent = reportingEvent;
        }
        @Override
        public void run() {
            //only send event of type Error or higher
            if( reportingEvent.getReportingEventLevel().getLevel() >= ReportingEvent.ReportingEventLevel.error.getLevel()){
                
                // The ClientLogData fields are the "eVar24" and "eVar7" properties (empty when
                // absent), the Error category, the provider's value and the OS reported by
                // Platform.
                new ClientLogHttpRequest(d3ApiHttpRequestProvider, new D3ApiRequestSimpleCallback() {
                    @Override
                    public void onRequestSuccess() {
                        D3Log.d(ClientLogReportingManager.TAG, "ClientLogHttpRequest sent");
                    }

                    @Override
                    public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode responseCode) {
                        D3Log.d(ClientLogReportingManager.TAG, "ClientLogHttpRequest failed");
                    }
                }).sendClientLog(new ClientLogData(retrieveProp("eVar24", reportingEvent.getEventproperties()),
                                retrieveProp("eVar7", reportingEvent.getEventproperties()),
                                ClientLogData.MessageCategory.Error,
                                d3ApiHttpRequestProvider.getValue(),
                                Platform.getOS()));
            }

        }

        /**
         * Missing keys become "" rather than null. A null table makes get throw
         * NullPointerException on the worker thread; because the task was queued with submit, that
         * exception stays inside the returned Future instead of being thrown.
         */
        public String retrieveProp(String key, Hashtable<String, String> hashtable){
            String ret = hashtable.get(key);
            if(ret==null){
                ret= "";
            }
            return ret;
        }

    }
}
