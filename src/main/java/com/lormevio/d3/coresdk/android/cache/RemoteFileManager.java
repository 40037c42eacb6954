package com.lormevio.d3.coresdk.android.cache;

/**
 * Obtained through RemoteFileManagerFactory, which starts the manager before handing it out.
 */
public interface RemoteFileManager {
	
	//Starts the cache manager service
	void startManager();
	
	//Stops the cache manager service
	void stopManager();

    //Returns the status of the cache manager
    boolean isRunning();

	//Deletes downloaded data to make some room
	void releaseCache(int megaBytesNeeded);
	
	//Requests a file download; the listener is notified about the download.
	String requestFile(String remoteURL, RemoteFileManagerListener listener);

	//Same as above, with the local URL to store the file at
	String requestFile(String remoteURL,String localURL,RemoteFileManagerListener listener);

	void cleanupExpiredCache(long expireHours);

	void cancelDownload(String remoteURL);

}
