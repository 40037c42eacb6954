/*
 * Runs recurring background work on a static two-thread scheduled pool that is created on first
 * use and shared by all events. The parental-control task refreshes the application's movie and TV
 * parental controls from the API at a fixed rate, but only while the user is logged in. Each
 * UpdateSchedulerEvent supplies its own initial delay and period, which scheduleEvent reads once.
 */
package com.lormevio.d3.android.common.util;

import android.content.Context;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.ParentalControlsHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.ParentalControlsCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.alroto.android.util.AppLogger;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpdateScheduler {
	private static final String TAG = "UpdateScheduler";
	private static final int MAX_THREADS = 2;

	private final static long PARENTAL_CONTROL_UPDATE_INTERVAL = 60;
	private static ScheduledExecutorService updateScheduler = null;

	/**
	 * The delay and period are read in the given unit, not necessarily seconds; any exception
	 * thrown while scheduling, such as one for a non-positive period, is logged and the event is
	 * dropped.
	 */
	private final static void scheduleEvent(UpdateSchedulerEvent updateSchedulerEvent, TimeUnit timeUnit) {
		if (updateScheduler == null) {
			updateScheduler = Executors.newScheduledThreadPool(MAX_THREADS);
		}
			
		try {
			updateScheduler.scheduleAtFixedRate(
							updateSchedulerEvent,
							updateSchedulerEvent.getInitialDelaySecs(),
							updateSchedulerEvent.getPeriodSecs(),
							timeUnit); 
			
			AppLogger.d(TAG, "Scheduling Event: Success " +
					"updateSchedulerEvent.getInitialDelaySecs() = " + 
					updateSchedulerEvent.getInitialDelaySecs() +
					"updateSchedulerEvent.getPeriodSecs() = " +
					updateSchedulerEvent.getPeriodSecs());
			
		} catch (Exception e) {
			AppLogger.d(TAG, "Scheduling Event: Failed");
		}		
	}
	
	private final static void scheduleParentalControlUpdate(final Context context, final UserSecurity userSecurity) {
		AppLogger.d(TAG, "Scheduling: ParentalControl");

		// With TimeUnit.MINUTES below, 60 and 60 mean a first run after 60 minutes and then one
		// every 60 minutes.
		UpdateSchedulerEvent parentalControlUpdateEvent = new UpdateSchedulerEvent(PARENTAL_CONTROL_UPDATE_INTERVAL, PARENTAL_CONTROL_UPDATE_INTERVAL) {
			@Override
			public void run() {
				AppLogger.d(TAG, "Scheduled Event ParentalControl: run");

				// Login is checked on every tick, so ticks while logged out do nothing but the
				// schedule keeps running.
				if(((ApplicationHelper) context.getApplicationContext()).isLogin()){				
					// Catching here keeps an exception from escaping run, which under
					// scheduleAtFixedRate would cancel all later runs.
					try {										
						ParentalControlsHttpRequest mParentalControlsHttpRequest = 
								new ParentalControlsHttpRequest(
										userSecurity,
										D3ApiHttpRequest.getProvider(Providers.getProvider()),
										new ParentalControlsCallback() {
				
												@Override
												public void onRequestSuccess(List<ParentalControl> movieControls, List<ParentalControl> tvControls) {
													AppLogger.d(TAG, "Scheduled Event ParentalControl: Success");
													((ApplicationHelper) context.getApplicationContext()).setParentalControls(movieControls, tvControls);
												}
				
												@Override
												public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code,D3APIError errorModel) {
													AppLogger.d(TAG, "Scheduled Event ParentalControl: Failure");
												}
										}
						);
						mParentalControlsHttpRequest.getParentalControls();
					} catch (Exception e) {
						AppLogger.e(TAG, "Scheduled Event ParentalControl: Failure");
				    }
				} else {
					AppLogger.d(TAG, "Scheduled Event ParentalControl: not run, user not logged in");

				}
			}
		};
		
		scheduleEvent(parentalControlUpdateEvent, TimeUnit.MINUTES);		
	}
}
