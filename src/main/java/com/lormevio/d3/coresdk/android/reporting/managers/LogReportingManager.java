/*
 * Writes each event as one multi-line verbose log block: screen name, number and name, then every
 * property as "key: value". The severity level is not included.
 */
package com.lormevio.d3.coresdk.android.reporting.managers;

import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManager;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class LogReportingManager implements ReportingManager {

    @Override
    public void postEvent(ReportingEvent reportingEvent) {
        StringBuffer eventData = new StringBuffer();
        eventData.append("\n*************ReportingEvent Start*************\n");
        eventData.append("reportingEvent.getScreenName(): " +reportingEvent.getScreenName() + "\n");
        eventData.append("reportingEvent.getEventNumber(): " +reportingEvent.getEventNumber() + "\n");
        eventData.append("reportingEvent.getEventName(): " +reportingEvent.getEventName()+ "\n");
        eventData.append("\n**************EventProperties Start**************\n");
        // A null table just leaves the properties section empty.
        if(reportingEvent.getEventproperties()!=null) {
            // Iterating a clone protects the loop from changes made to the shared table meanwhile;
            // entries come out in Hashtable's internal order, not insertion order.
            Hashtable<String, String> tempHashtable = (Hashtable<String, String>) reportingEvent.getEventproperties().clone();
            for (Iterator it = tempHashtable.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> eventProperties = (Map.Entry) it.next();
                eventData.append(eventProperties.getKey() + ": " + eventProperties.getValue() + "\n");
            }
        }

        eventData.append("\n**************EventProperties End**************\n");
        eventData.append("\n**************ReportingEvent End**************\n");
        // A single log call keeps the whole block together in the log.
        D3Log.v("LogReportingManager", eventData.toString());
    }
}
