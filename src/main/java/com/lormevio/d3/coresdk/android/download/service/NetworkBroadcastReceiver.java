package com.lormevio.d3.coresdk.android.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A simple {@link BroadcastReceiver} subclass. It will start the Download
 * Service when a wifi connection is established.
 *
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent allExtras) {
		// Any exception, including a missing "networkInfo" extra that leaves networkInfo null, is
		// caught and only printed, so a bad broadcast cannot crash the receiver.
		try {
			NetworkInfo networkInfo = allExtras.getParcelableExtra("networkInfo");

			// if it is wifi and is connected then proceed
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
				Intent downloadIntent = new Intent(context, DownloadService.class);
				// set the source of initiation
				downloadIntent.putExtra("source", 1);

				context.startService(downloadIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
