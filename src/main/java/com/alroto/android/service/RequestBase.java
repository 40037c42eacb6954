/*
 * Base for the engine's request runnables: run delegates to runPrivate, and the class stores the
 * method selector and the listener that receives results. The int constants are distinct codes
 * from 100 to 108 plus LOOP_INTERVAL of 150.
 */
package com.alroto.android.service;

import com.alroto.android.service.listener.INetworkListener;

public abstract class RequestBase implements Runnable {

	public static final int GET_MESSAGES = 100;
	public static final int DELETE_MESSAGE = 101;
	public static final int GET_FEATURED_CONTENT = 103;
	public static final int GET_ORIGINALS_CONTENT = 104;
	public static final int GET_MOVIES_CONTENT = 105;
	public static final int ADD_TO_PLAYLIST = 106;
	public static final int DELETE_FROM_PLAYLIST = 107;
	public static final int GET_MOVIES_BY_GENRE = 108;
	public static final int LOOP_INTERVAL = 150;

	private int method;
	private INetworkListener requester;

	public abstract void runPrivate();

	@Override
	public void run() {
		runPrivate();
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public INetworkListener getRequester() {
		return requester;
	}

	public void setRequester(INetworkListener requester) {
		this.requester = requester;
	}

	/**
	 * Ends a request whose thread was interrupted: keeps the interrupt flag, frees the engine slot
	 * and reports the error.
	 */
	protected void failInterrupted(InterruptedException e) {
		// Restoring the flag before the callbacks lets callers further up still see the interrupt.
		// didComplete runs before onError so the engine slot is freed even if the listener throws.
		Thread.currentThread().interrupt();
		NetworkEngine.getInstance().didComplete(this);
		getRequester().onError(e);
	}
}
