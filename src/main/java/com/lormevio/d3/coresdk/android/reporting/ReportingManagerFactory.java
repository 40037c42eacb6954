/*
 * A process-wide singleton that broadcasts events to the registered managers and pairs a cached
 * start event with a stop event. The start event is posted by tryPostStartEvent at most once.
 * Caching a stop event tries to post it at once, and it is forwarded only if the start was already
 * sent. In either case both caches are cleared once both exist.
 */
package com.lormevio.d3.coresdk.android.reporting;

import java.util.ArrayList;

public class ReportingManagerFactory {

    private static ReportingManagerFactory reportingManagerFactory;

    private ArrayList<ReportingManager> reportingManagers = new ArrayList<ReportingManager>();
    private ReportingEventCache startEventCache;
    private ReportingEventCache stopEventCache;

    private ReportingManagerFactory() {
    }

    public static ReportingManagerFactory getInstance() {
        if(reportingManagerFactory == null) {
            reportingManagerFactory = new ReportingManagerFactory();
        }
        return reportingManagerFactory;
    }

    public void addReportingManager(ReportingManager reportingManager) {
        // Duplicates are allowed, so a manager added twice gets every event twice; remove drops
        // only one occurrence.
        reportingManagers.add(reportingManager);

    }

    public void clearReportingManagers() {
        reportingManagers.clear();
    }

    public void removeReportingManager(ReportingManager reportingManager){
        reportingManagers.remove(reportingManager);
    }

    public void postEvent(ReportingEvent reportingEvent) {
        // Managers are called in registration order, one after another on the caller's thread.
        for (ReportingManager reportingManager : reportingManagers) {
            reportingManager.postEvent(reportingEvent);
        }
    }

    public void cacheStartEvent(ReportingEvent reportingEvent){
        if(reportingEvent!=null){
            // Replaces any earlier cached start, and the new cache starts out unsent.
            startEventCache = new ReportingEventCache(reportingEvent);
        }
    }

    public void cacheStopEvent(ReportingEvent reportingEvent){
        if(reportingEvent!=null){
            stopEventCache = new ReportingEventCache(reportingEvent);
            tryPostStoptEvent();
        }
    }

    public void tryPostStartEvent(){
        // Marking the cache as sent ensures the same start event is posted only once.
        if((startEventCache!=null) && (!startEventCache.isSent()) && (startEventCache.getReportingEvent()!=null)){
            postEvent(startEventCache.getReportingEvent());
            startEventCache.setSent();
        }
    }

    public void tryPostStoptEvent(){
        // For example, if a start is cached but not yet sent when the stop arrives, the stop is
        // dropped and both caches are cleared, so a later tryPostStartEvent does nothing.
        if(stopEventCache!=null && startEventCache!=null){
            if(startEventCache.isSent()){
                postEvent(stopEventCache.getReportingEvent());
            }
            stopEventCache = null;
            startEventCache = null;
        }
    }

    public class ReportingEventCache{
        ReportingEvent event;
        boolean sent = false;


        public ReportingEventCache(ReportingEvent reportingEvent){
            this.event = reportingEvent;
        }

        public ReportingEvent getReportingEvent() {
            return event;
        }

        public boolean isSent() {
            return sent;
        }

        public void setSent() {
            this.sent = true;
        }
    }
}
