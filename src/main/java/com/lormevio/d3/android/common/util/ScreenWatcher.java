package com.lormevio.d3.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the screen on and off broadcasts, so that a resume caused by the screen coming back on
 * can be told apart from one caused by the user.
 */
public class ScreenWatcher extends BroadcastReceiver {

	/**
	 * True until a screen-off broadcast arrives, and again after the next screen-on broadcast.
	 */
	public static boolean wasScreenOn = true;

	public ScreenWatcher() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			wasScreenOn = false;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			wasScreenOn = true;
		}
	}
}
