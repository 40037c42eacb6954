/*
 * Lazily creates one shared manager and starts it on any call that finds it not running; cachePath
 * is passed on only while no instance exists, so later paths are ignored.
 */
package com.lormevio.d3.coresdk.android.cache;

public class RemoteFileManagerFactory {
	
	private static RemoteFileManagerImpl remoteFileManager;
	
	public static RemoteFileManager getRemoteFileManager(String cachePath) {
		if (remoteFileManager == null)
			remoteFileManager = RemoteFileManagerImpl.getInstance(cachePath);
		
		if (!remoteFileManager.isRunning()) 
			remoteFileManager.startManager();
		
		return remoteFileManager;
	}

}
