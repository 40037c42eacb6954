/*
 * Adds debug logging to a RoboSpice service built on the Jackson 2 Google HTTP client service,
 * without changing how requests run. In onCreate it registers itself as its own
 * SpiceServiceListener. From then on, the base service calls the callbacks here as requests move
 * through their lifecycle, and each callback logs the request's cache key. The addRequest override
 * logs and then delegates, so requests are queued exactly as before.
 */
package com.lormevio.d3.android.common.controller;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.SpiceServiceListener;
import com.alroto.android.util.AppLogger;

import java.util.Set;

public class StarzPlayService extends Jackson2GoogleHttpClientSpiceService implements SpiceServiceListener {

	/**
	 * The simple class name is used as the log tag, so every log line from this service is grouped
	 * under one tag.
	 */
	private final static String TAG = StarzPlayService.class.getSimpleName();

	@Override
	public void onCreate() {
		// The base service is set up first; only then is this instance registered as a listener of
		// itself.
		super.onCreate();
		// Used to debug what is going on in robospice
		addSpiceServiceListener(this);
	}

	// Wrapped this to just log
	@Override
	public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
		AppLogger.d(TAG, "Called Add Request for cacke key " + request.getRequestCacheKey());
		// The override replaces the inherited method, so without this delegation the request would
		// be logged but never queued or processed.
		super.addRequest(request, listRequestListener);
	}

	@Override
	public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext processingContext) {
		// Each request callback below only logs, and does not change the request or its processing
		// context.
		AppLogger.d(TAG, "REQUEST LISTENER - onRequestAdded : " + request.getRequestCacheKey());
	}

	@Override
	public void onRequestAggregated(CachedSpiceRequest<?> request, RequestProcessingContext processingContext) {
		AppLogger.d(TAG, "REQUEST LISTENER - onRequestAggregated : " + request.getRequestCacheKey());
	}

	@Override
	public void onRequestCancelled(CachedSpiceRequest<?> request, RequestProcessingContext processingContext) {
		AppLogger.d(TAG, "REQUEST LISTENER - onRequestCancelled : " + request.getRequestCacheKey());
	}

	@Override
	public void onRequestFailed(CachedSpiceRequest<?> request, RequestProcessingContext processingContext) {
		AppLogger.d(TAG, "REQUEST LISTENER - onRequestFailed : " + request.getRequestCacheKey());
	}

	@Override
	public void onRequestNotFound(CachedSpiceRequest<?> request, RequestProcessingContext processingContext) {
		AppLogger.d(TAG, "REQUEST LISTENER - onRequestNotFound : " + request.getRequestCacheKey());
	}

	@Override
	public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext processingContext) {
		AppLogger.d(TAG, "REQUEST LISTENER - onRequestProcessed : " + request.getRequestCacheKey());
	}

	@Override
	public void onRequestProgressUpdated(CachedSpiceRequest<?> request, RequestProcessingContext processingContext) {
		AppLogger.d(TAG, "REQUEST LISTENER - onRequestProgressUpdated : " + request.getRequestCacheKey());
	}

	@Override
	public void onRequestSucceeded(CachedSpiceRequest<?> request, RequestProcessingContext processingContext) {
		AppLogger.d(TAG, "REQUEST LISTENER - onRequestSucceeded : " + request.getRequestCacheKey());
	}

	@Override
	public void onServiceStopped() {
		// Service stop carries no request, so a fixed message is logged instead of a cache key.
		AppLogger.d(TAG, "REQUEST LISTENER - onServiceStopped : DING DING DING!!!!");
	}
}
