/*
 * Receives reporting events; ReportingManagerFactory passes each posted event to every registered
 * implementation.
 */
package com.lormevio.d3.coresdk.android.reporting;

public interface ReportingManager {
    public void postEvent(ReportingEvent reportingEvent);
}
