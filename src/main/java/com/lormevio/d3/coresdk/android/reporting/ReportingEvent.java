/*
 * A data holder for one reporting event: screen name, event number, event name, a severity level
 * and a table of string properties, handed to ReportingManager implementations. The level can be
 * set only in the constructor; the other fields also have setters.
 */
package com.lormevio.d3.coresdk.android.reporting;

import java.util.Hashtable;

public class ReportingEvent {
    private static final String TAG = ReportingEvent.class.getSimpleName();

    // Severity levels; a higher value is more severe
    public enum ReportingEventLevel {
        /**
         * Levels are compared by number. ClientLogReportingManager only sends error (500) and
         * above, so warn (400) is skipped.
         */
        verbose (100),
        debug (200),
        info (300),
        warn (400),
        error (500);

        int level;

        private ReportingEventLevel(int level)  {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    private ReportingEventLevel reportingEventLevel;
    private String screenname;
    private int eventnumber;
    private String eventname;
    /**
     * Keeps the caller's table reference as given, so later changes by the caller show up in the
     * event, and it may be null.
     */
    private Hashtable<String, String> eventproperties;
    
    /**
     * @param screenname: The string name of the screen
     * @param eventnumber: int The event number
     * @param eventname: The string of the current event
     * @param reportingEventLevel: {@link ReportingEventLevel}
     * @param eventproperties: String hashtable of event properties
     */
    public ReportingEvent(String screenname, int eventnumber, String eventname, ReportingEventLevel reportingEventLevel, Hashtable<String, String> eventproperties) {
        this.screenname = screenname;
        this.eventnumber = eventnumber;
        this.eventname = eventname;
        this.reportingEventLevel = reportingEventLevel;
        this.eventproperties = eventproperties;
    }

    public void setScreenName(String screenname) {
        this.screenname = screenname;
    }

    public void setEventNumber(int eventnumber) {
        this.eventnumber = eventnumber;
    }

    public void setEventName(String eventname) {
        this.eventname = eventname;
    }

    public void setEventProperties(Hashtable<String, String> eventproperties) {
        this.eventproperties = eventproperties;
    }

    public String getScreenName() {
        return screenname;
    }

    public int getEventNumber() {
        return eventnumber;
    }

    public String getEventName() {
        return eventname;
    }

    public Hashtable<String, String> getEventproperties() {
        return eventproperties;
    }

    /**
     * Protected twin of setEventName that writes the same field.
     */
    protected void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public ReportingEventLevel getReportingEventLevel() {
        return reportingEventLevel;
    }
}
