/*
 * A Runnable that carries the initial delay and period a scheduler should use, with subclasses
 * supplying run.
 */
package com.lormevio.d3.android.common.util;

public abstract class UpdateSchedulerEvent implements Runnable {
	private long initialDelaySecs;
	private long periodSecs;

	public UpdateSchedulerEvent(long initialDelaySecs, long periodSecs) {
		this.initialDelaySecs = initialDelaySecs;
		this.periodSecs = periodSecs;
	}
	
	public long getInitialDelaySecs() {
		return initialDelaySecs;
	}

	/**
	 * Changes after scheduling have no effect, since UpdateScheduler reads both values only once
	 * when scheduling.
	 */
	public void setInitialDelaySecs(long initialDelaySecs) {
		this.initialDelaySecs = initialDelaySecs;
	}

	public long getPeriodSecs() {
		return periodSecs;
	}

	public void setPeriodSecs(long periodSecs) {
		this.periodSecs = periodSecs;
	}
}
