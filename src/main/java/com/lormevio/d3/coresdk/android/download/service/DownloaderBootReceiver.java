/*
 * Starts DownloadService on a received broadcast, with source set to the boot value, so
 * onStartCommand runs processQueue on the saved queue instead of adding a url.
 */
package com.lormevio.d3.coresdk.android.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormevio.d3.coresdk.android.util.D3Log;

/**
 * Restarts the download service when the device is rebooted.
 *
 */
public class DownloaderBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context ctx, Intent arg1)
	{
		try
		{
			D3Log.d("SRV", "DownloaderBootReceiver");
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("source", 0x02);
			ctx.startService(intent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
