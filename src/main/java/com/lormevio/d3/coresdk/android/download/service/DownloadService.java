package com.lormevio.d3.coresdk.android.download.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.lormevio.d3.coresdk.android.download.DownloadCallback;
import com.lormevio.d3.coresdk.android.download.DownloadListener;
import com.lormevio.d3.coresdk.android.http.HttpManager;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.HashMap;
import java.util.Map;

/** The content download service */
public class DownloadService extends Service
{

	public static final String TAG = "DownloadService";
	public static final int SOURCE_WIFI_BROADCAST = 1;
	public static final int SOURCE_BOOT_BROADCAST = 2;
	public static final String SOURCE = "source";

	// ===========================================================
	// Fields
	// ===========================================================
	private boolean mIsLoadedFromStorage = false;
	private PowerManager.WakeLock mWakeLock;
	DownloadService mInstance;
	private NetworkBroadcastReceiver mWifiReceiver;
	private HttpManager httpManager;
	private boolean mAllowMobileDownload;
	DownloadRequest mCurrentDownload;
	boolean inProgress;
	DownloadListener mListener;
	static Map<String, DownloadRequest> mArrDownloadRequests = new HashMap<String, DownloadRequest>();
	private static ConnectivityManager mConnectivityManager = null;
	private static SharedPreferences mPrefs = null;

	/** The implementation of the stub AIDL interface */
	private DownloadCallback.Stub mEndpoint = new DownloadCallback.Stub()
	{

		@Override
		public void setListener(DownloadListener listener) throws RemoteException
		{
			D3Log.d(TAG, "setListener");
			mListener = listener;

			if (mListener == null)
			{
				D3Log.e(TAG, "Listener set to null ?");
			}
		}

		@Override
		public void stopDownload(String aUrl) throws RemoteException
		{

			try
			{
				// Stop the request if it is known
				DownloadRequest dl = mArrDownloadRequests.get(aUrl);
				if (dl != null)
					dl.stop();
			}
			catch (Exception e)
			{
			}

		}

		@Override
		public void cancelDownload(String aUrl) throws RemoteException
		{
			synchronized (mArrDownloadRequests)
			{
				try
				{
					// Make sure the queue is loaded in from persistent storage
					loadQueueFromPersistentStorage();
					DownloadRequest dl = mArrDownloadRequests.get(aUrl);

					if (dl != null)
					{
						dl.cancel();
						// Delete file
						if (dl.delete())
						{
							// Only remove from the list if delete succeeded
							mArrDownloadRequests.remove(aUrl);
							mPrefs.edit().remove(aUrl).commit();
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	};

	/**
	 * This allows multiple apps to queue requests in the service. To keep things simple, the app should be unique per
	 * URL. Multiple apps should NOT download the same file to different locations.
	 * 
	 * Using shared prefs here, so if service restarts due to crash / memory pressure, downloads are resumed
	 **/
	private void addNewDownload(String aUrl, String aFolder)
	{
		synchronized (mArrDownloadRequests)
		{
			// Make sure the queue is loaded in from persistent storage
			loadQueueFromPersistentStorage();
			if (!mArrDownloadRequests.containsKey(aUrl))
			{
				DownloadRequest dl = new DownloadRequest(aUrl, aFolder, this);
				dl.initPreferences(mPrefs);
				mArrDownloadRequests.put(aUrl, dl);
				dl.saveToPrefs();

			}
			else
			{
				DownloadRequest dl = mArrDownloadRequests.get(aUrl);
				// if download is in queued or started state, there is nothing to be done
				// let
				// it continue.
				if (!(dl.mDownloadStatus == DownloadRequest.DOWNLOAD_QUEUED || dl.mDownloadStatus == DownloadRequest.DOWNLOAD_STARTED)
						&& dl.verifyRemoteFileAndAvailableDiskSpace(aUrl))
				{
					dl.mDownloadStatus = DownloadRequest.DOWNLOAD_NOT_STARTED;
				}

				// don't remove the item from the queue, let the download finish queue processing
				// handle that.
				dl.saveToPrefs(); // make sure it's saved regardless
			}
		}
	}

	/**
	 * Queues the first download that has not been started yet, if the network allows downloading.
	 * 
	 **/
	private void processQueue(boolean bNetworkAvailableEvent)
	{

		if (doesNetworkSupportDownloading())
		{
			synchronized (mArrDownloadRequests)
			{
				if (!mIsLoadedFromStorage) loadQueueFromPersistentStorage();

				D3Log.d(TAG, "There are " + mArrDownloadRequests.size() + " items in the queue");
				mIsLoadedFromStorage = true;

				// Make sure failed DL's get re-queued after network loss
				if (bNetworkAvailableEvent)
				{
					for (Map.Entry<String, DownloadRequest> entry : mArrDownloadRequests.entrySet())
					{
						DownloadRequest dl = entry.getValue();
						if (dl.mDownloadStatus == DownloadRequest.DOWNLOAD_ERROR)
						{
							dl.mDownloadStatus = DownloadRequest.DOWNLOAD_NOT_STARTED;

						}
					}
				}

				// Queue the first request that has not been started yet
				int i = 0;
				for (Map.Entry<String, DownloadRequest> entry : mArrDownloadRequests.entrySet())
				{
					DownloadRequest dl = entry.getValue();
					if (dl.mDownloadStatus == DownloadRequest.DOWNLOAD_NOT_STARTED)
					{
						D3Log.d(TAG, "Send request at queue position # " + i + "to HttpManager");
						acquireWakeLockIfNecessary();
						httpManager.queue(dl);
						dl.downloadPlacedInWorkerThreadQueue();
						break;
					}
					i++;
				}
			}
		}
		else
		{
			// wait for network switch notification
			registerForNetworkBroadcast();
		}
		D3Log.d(TAG, "Done process queue");
	}

	/**
	 * Load any downloads stored in the persistent storage so we have a proper queue again. If service dies for some
	 * reason, persists across instantiation.
	 **/
	private void loadQueueFromPersistentStorage()
	{
		if (!mIsLoadedFromStorage)
		{

			if (mPrefs == null)
			{
				mPrefs = getInstance().getSharedPreferences("d3serviceprefs", Context.MODE_PRIVATE);
			}
			Map<String, ?> prefs = mPrefs.getAll();

			for (String urlKey : prefs.keySet())
			{
				try
				{
					DownloadRequest dl = new DownloadRequest(null, null, this);
					dl.initPreferences(mPrefs);
					dl.loadFromPrefs(urlKey);
					mArrDownloadRequests.put(urlKey, dl);
					D3Log.d(TAG, "Loaded Request from storage" + urlKey);
				}
				catch (Exception e)
				{
				}
			}
		}
		mIsLoadedFromStorage = true;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public IBinder onBind(Intent intent)
	{
		D3Log.d(TAG, "onBind");
		return mEndpoint;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		D3Log.d(TAG, "onStartCommand");
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// Get params from intent
				if (intent != null)
				{
					mAllowMobileDownload = intent.getBooleanExtra("allowmobile", false);

					D3Log.d(TAG, "Run thread in onStartCommand. Allow Mobile = "
							+ Boolean.toString(mAllowMobileDownload));

					// check if it is a network resume
					int source = intent.getIntExtra(SOURCE, -1);
					if (source == SOURCE_WIFI_BROADCAST)
					{
						// Make sure failed DL's get re-queued after network loss
						D3Log.d(TAG, "SOURCE_WIFI_BROADCAST");
						processQueue(true);
					}
					else if (source == SOURCE_BOOT_BROADCAST)
					{
						D3Log.d(TAG, "SOURCE_BOOT_BROADCAST");
						processQueue(false);
					}

					else
					{

						D3Log.d(TAG, "Normal Start");
						String url = intent.getStringExtra("url");
						String folder = intent.getStringExtra("folder");

						D3Log.d(TAG, "url " + url);
						D3Log.d(TAG, "folder " + folder);

						if (url != null)
						{
							// First time through, got an URL. Create new downloadrequest
							D3Log.d(TAG, "Got start with URL i.e. start new downkload");
							addNewDownload(url, folder);
							processQueue(false);
						}
						else
						{
							D3Log.d(TAG, "Got start without URL i.e. just start service");
						}
					}

				}

			}
		});

		// If this service is killed, it should restart, as it will be resumed on boot anyway.
		t.start();

		return START_STICKY;
	}

	public void onDownloadError(String aUrl, String aErrorMessage)
	{
		releaseWakeLockIfNecessary();
		try
		{
			if (mListener != null) mListener.downloadError(aUrl, aErrorMessage);
		}
		catch (RemoteException e)
		{
		}
	}

	public void onDownloadStarted(String aUrl)
	{
		try
		{
			if (mListener != null) mListener.downloadStarted(aUrl);
		}
		catch (RemoteException e)
		{
		}
	}

	public void onDownloadFinished(String aUrl)
	{
		try
		{
			releaseWakeLockIfNecessary();
			if (mListener != null) mListener.downloadFinished(aUrl);
		}
		catch (RemoteException e)
		{
		}
		// check if more downloads are in the queue and run them

		D3Log.d(TAG, "call process Queue from onDownloadFinished");

		processQueue(false);
	}

	public void onDownloadStopped(String aUrl)
	{
		D3Log.d(TAG, "onDownloadStopped");
		try
		{
			releaseWakeLockIfNecessary();
			if (mListener != null) mListener.downloadStopped(aUrl);
		}
		catch (RemoteException e)
		{
		}
		// check if more downloads are in the queue and run them

		D3Log.d(TAG, "call process Queue from onDownloadStopped");
		processQueue(false);
	}

	public void onDownloadDeleted(String aUrl)
	{
		try
		{
			releaseWakeLockIfNecessary();
			if (mListener != null) mListener.downloadDeleted(aUrl);
		}
		catch (RemoteException e)
		{
		}
		processQueue(false);
	}

	public void onDownloadUpdate(String aUrl, int aBytesSoFar, int aFileSize)
	{
		try
		{
			if (mListener != null) mListener.downloadUpdate(aUrl, aBytesSoFar, aFileSize);
		}
		catch (RemoteException e)
		{
			D3Log.d(TAG, "Exception" + e.toString());
		}

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		D3Log.d(TAG, "DownloadService onCreate");

		httpManager = new HttpManager(1);

		if (mConnectivityManager == null)
		{
			mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		}
		mInstance = this;

		mPrefs = getSharedPreferences("d3serviceprefs", Context.MODE_PRIVATE);

	}

	public DownloadService getInstance()
	{
		return mInstance;
	}

	@Override
	public void onDestroy()
	{
		this.releaseWakeLockIfNecessary();
		httpManager.killAll();
		if (mWifiReceiver != null) unregisterReceiver(mWifiReceiver);
		super.onDestroy();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void acquireWakeLockIfNecessary()
	{
		try
		{
			if (mWakeLock == null)
			{
				PowerManager p = (PowerManager) mInstance.getSystemService(Context.POWER_SERVICE);
				mWakeLock = p.newWakeLock(PowerManager.FULL_WAKE_LOCK, "d3");
			}
			if (!mWakeLock.isHeld())
			{
				mWakeLock.acquire();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void releaseWakeLockIfNecessary()
	{
		try
		{
			if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
		}
		catch (Exception e)
		{
		}
	}

	boolean isWifi()
	{
		Context t = mInstance.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi.isConnected();

	}

	void registerForNetworkBroadcast()
	{
		if (mWifiReceiver == null)
		{
			mWifiReceiver = new NetworkBroadcastReceiver();

			mInstance.registerReceiver(mWifiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}
	}

	public boolean doesNetworkSupportDownloading()
	{
		try
		{
			NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();

			// downloading is allowed on wifi, or on any network if mobile downloads are allowed
			if (ni.isConnected())
			{
				int type = mConnectivityManager.getActiveNetworkInfo().getType();

				if (mAllowMobileDownload)
				{
					return true;
				}
				else if (type == ConnectivityManager.TYPE_WIFI)
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}

		return false;

	}
}
