package com.lormevio.d3.coresdk.android.resource.managers;

/**
 * This interface is the callback methods from the Resource Manager.
 */

public interface ResourceManagerCallbacks {

	/**
	 * Resource Downloaded
	 * 
	 * @param key - Resource Cache Key
	 */
	public void resourceDownloaded(String key);

	/**
	 * Resource Download Failed
	 * 
	 * @param key - Resource Cache Key
	 */
	public void resourceDownloadFailed(String key, Exception e);

}
