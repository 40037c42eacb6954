/*
 * Bridges a client to a background download service. It starts the service with an intent, binds
 * to it to get a remote interface, and passes the service's binder callbacks on to a listener the
 * client sets. A download is started through a start intent that carries the url, folder and
 * mobile flag, so it needs no binding. Stop and cancel go through the bound interface, so they
 * only work between onServiceConnected and a disconnect. The folder and mobile flag are read when
 * startDownload builds its intent, so set them before calling it.
 */
package com.lormevio.d3.coresdk.android.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lormevio.d3.coresdk.android.download.service.DownloadService;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.net.URL;

/**
 * Client uses this implementation of DownloadManager to download using Http stack
 *
 */
public class HttpDownloadManagerImpl implements
    DownloadManager,
    ServiceConnection {

    private static final String TAG = "HttpDownloadManagerImpl";

    /**
     * Copied into each start intent by startDownload; false until setAllowMobile is called.
     */
    private boolean mAllowMobile;

    /**
     * Null until setDestinationFolder is called, in which case the folder extra is sent as null.
     */
    private String mDestinationFolder;

    /**
     * May be null at any time; every relay and error path checks it before calling.
     */
    private DownloadManagerListener mListener;

    /**
     * A new binder stub is created on each connection and handed to the service.
     */
    private DownloadListener mServiceListener = null;

    private Context mContext = null;

    /**
     * Non-null only after onServiceConnected succeeds; reset to null on disconnect or when
     * registering the listener fails.
     */
    private DownloadCallback mDownloadServiceApi = null;

    /**
     * Default implementation of the HttpDownloadManager
     * @param aContext - Android context
     */
    public HttpDownloadManagerImpl(Context aContext) {
        mContext = aContext;
        // The service is started as soon as the manager exists, but binding is left to the caller
        // through bindService.
        startService();
    }

    @Override
    public void startService() {
        Intent i = new Intent(mContext, DownloadService.class);

        D3Log.d("SRV", "bindService");

        mContext.startService(i);
    }

    @Override
    public void bindService() {
        if (mContext != null) {
            Intent i = new Intent(mContext, DownloadService.class);

            D3Log.d("SRV", "bindService");

            // BIND_AUTO_CREATE creates the service if it is not running; the interface arrives
            // later in onServiceConnected, not when this returns.
            mContext.bindService(i, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void unbindService() {
        if (mContext != null) {
            // Must be the same connection object that was passed to bindService, which is this
            // instance.
            mContext.unbindService(this);
        }
    }

    @Override
    public void setListener(DownloadManagerListener aListener) {
        mListener = aListener;
    }

    @Override
    public void setDestinationFolder(String aFolder) {
        mDestinationFolder = aFolder;
    }

    @Override
    public void startDownload(URL aURL) {
        // A null URL is ignored and no error is reported to the listener.
        if (aURL != null) {
            try {
                // the download itself is requested through the service's start intent
                Intent i = new Intent(mContext, DownloadService.class);
                i.putExtra("url", aURL.toString());
                i.putExtra("folder", mDestinationFolder);
                i.putExtra("allowmobile", mAllowMobile);

                D3Log.d("SRV", "start download by callling startService");

                mContext.startService(i);
            } catch (Exception e) {
                D3Log.e(TAG, "Error " + Log.getStackTraceString(e));
                if (mListener != null) {
                    mListener.onDownloadError(aURL.toString(), "Unable to start download");
                }
            }
        }
    }

    @Override
    public void stopDownload(URL aURL) {
        if (aURL != null) {
            try {
                // Before binding completes the interface is null, so this call throws and the
                // catch reports "Unable to stop download" to the listener.
                mDownloadServiceApi.stopDownload(aURL.toString());
            } catch (Exception e) {
                if (mListener != null) {
                    mListener.onDownloadError(aURL.toString(), "Unable to stop download");
                }
                D3Log.e(TAG, "Error " + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void cancelDownload(URL aURL) {
        // There is no null check on the URL here, so a null URL throws in toString and is reported
        // with a null url.
        try {
            mDownloadServiceApi.cancelDownload(aURL.toString());
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onDownloadError(aURL != null ? aURL.toString() : null, "Unable to cancel download");
            }
            D3Log.e(TAG, "Error " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onServiceConnected(ComponentName arg0,
                                   IBinder service) {

        D3Log.d("SRV", "onServiceConnected");

        // Returns the local object when the service is in the same process, otherwise a proxy that
        // forwards calls over the binder.
        mDownloadServiceApi = DownloadCallback.Stub.asInterface(service);
        try {
            // The stub must exist before it is handed to the service, since setListener sends the
            // reference across.
            initServiceListener();
            mDownloadServiceApi.setListener(mServiceListener);
        } catch (RemoteException e) {
            // Clearing the interface sends later stop and cancel calls into their error paths
            // instead of using a half-registered connection.
            mDownloadServiceApi = null;
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        mDownloadServiceApi = null;
    }

    private void initServiceListener() {
        // When the service is in another process, these methods run on binder threads, not on the
        // main thread.
        mServiceListener = new DownloadListener.Stub() {

            @Override
            public void downloadFinished(String aUrl) throws RemoteException {
                D3Log.d(TAG, "download finish:" + aUrl);
                if (mListener != null) {
                    mListener.onDownloadFinished(aUrl);
                }
            }

            @Override
            public void downloadStarted(String aUrl) throws RemoteException {
                D3Log.d(TAG, "download started:" + aUrl);
                if (mListener != null) {
                    mListener.onDownloadStarted(aUrl);
                }
            }

            @Override
            public void downloadStopped(String aUrl) throws RemoteException {
                D3Log.d(TAG, "download stopped:" + aUrl);
                if (mListener != null) {
                    mListener.onDownloadStopped(aUrl);
                }
            }

            @Override
            public void downloadDeleted(String aUrl) throws RemoteException {
                D3Log.d(TAG, "download deleted:" + aUrl);
                if (mListener != null) {
                    mListener.onDownloadDeleted(aUrl);
                }
            }

            @Override
            public void downloadUpdate(String aUrl,
                                       int aBytesSoFar,
                                       int aTotalFileSize) throws RemoteException {
                D3Log.d(TAG, "downloadUpdate " + aBytesSoFar);
                if (mListener != null) {
                    mListener.onDownloadUpdate(aUrl, aBytesSoFar, aTotalFileSize);
                }
            }

            @Override
            public void downloadError(String aUrl,
                                      String aErrorMessage) {
                D3Log.d(TAG, "file error");
                D3Log.d(TAG, "downloadError " + aErrorMessage);
                if (mListener != null) {
                    mListener.onDownloadError(aUrl, aErrorMessage);
                }
            }
        };
    }

    @Override
    public void setAllowMobile(boolean aAllow) {
        // Affects only downloads started after this call.
        mAllowMobile = aAllow;
    }

    @Override
    public boolean getAllowMobile() {
        return mAllowMobile;
    }

}
