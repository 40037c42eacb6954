package com.lormevio.d3.coresdk.android.download;

import java.net.URL;

/**
 * This is a download manager. Implementations should be able to start, stop, bind, unbind, cancel downloads
 *
 */
public interface DownloadManager {
    /**
     * Should be called by the entity that is starting this as a Service
     */
    public void startService();

    /**
     * should be called on when the entity is back on the foreground
     */
    public void bindService();

    /**
     * should be called when the entity is going to background
     */
    public void unbindService();

    /**
     * This is general purpose DownloadManager Listener for a DownloadManager element. It will be set on the client side and called
     * when any download progress
     *
     */
    static interface DownloadManagerListener {

        /**
         * this is called when a download is started
         * @param aUrl - this is the download url
         */
        public void onDownloadStarted(String aUrl);

        /**
         * this is called every interval set when the download is in progress
         * @param aUrl - client specified url to be downloaded
         * @param aBytesSoFar - this is the cumulative value of the number of bytes downloaded
         * @param aFileSize - this is the total size of the file
         */
        public void onDownloadUpdate(String aUrl, int aBytesSoFar, int aFileSize);

        /**
         * this is called when as download finishes successfully
         * @param aUrl - url that was downloaded
         */
        public void onDownloadFinished(String aUrl);

        /**
         * this is called when an download is stopped
         * @param aUrl - url that was stopped
         */
        public void onDownloadStopped(String aUrl);

        /**
         * this is called when an url is deleted
         * @param aUrl - client specified url to be downloaded
         */
        public void onDownloadDeleted(String aUrl);

        /**
         * this is called when an error occurs on downloading
         * @param aUrl - url to be downloaded
         * @param aErrorMessage - a client meaningful error. If there are more errors associated then they may be appended to it
         */
        public void onDownloadError(String aUrl, String aErrorMessage);
    }

    /**
     * Sets an external listener to be called from DownloadManager implementations
     * @param aListener - instance of DownloadManagerListener and client is responsible to take care
     * of the details within this listener
     */
    public void setListener(DownloadManagerListener aListener);

    /**
     * DownloadManager implementations should make sure to download the files in the right folder
     * @param aFolder - the path name of the folder to download files to. This should include the
     * absolute path portion as well
     */
    public void setDestinationFolder(String aFolder);

    /**
     * starts a download with settings that the DownloadManager was configured to
     * @param aURL - URL to be downloaded
     */
    public void startDownload(URL aURL);

    /**
     * Stops the active download if there is one
     * @param aURL - URL whose download is stopped
     */
    public void stopDownload(URL aURL);

    /**
     * Cancels the active download if there is one
     * @param aURL - URL whose download is cancelled
     */
    public void cancelDownload(URL aURL);

    /**
     * Set whether the service should download over the mobile network
     * @param aAllowMobile - true to allow downloads over the mobile network
     */
    public void setAllowMobile(boolean aAllowMobile);

    /**
     * Get whether the service is set to download over the mobile network
     * @return true if downloads over the mobile network are allowed
     */
    public boolean getAllowMobile();
}
