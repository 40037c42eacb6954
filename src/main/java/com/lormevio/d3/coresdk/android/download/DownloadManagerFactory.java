package com.lormevio.d3.coresdk.android.download;

import android.content.Context;

/**
 * This is a factory for various DownloadManager implementations
 * This is the only class a client should depend on to provide them a DownloadManager, downloading the desired files
 * Other classes in this package should be invisible to the client
 *
 */
public class DownloadManagerFactory {
    /**
     * provide a DownloadManager for download using Http stack
     * @param aContext - android context
     * @return HttpDownloadManager - implementation using Http stack
     */
    public static final DownloadManager getHttpDownloadManager(Context aContext) {
        // Construction also issues startService, so every call requests that DownloadService
        // start. Binding is left to the caller.
        return new HttpDownloadManagerImpl(aContext);
    }
}
