package com.lormevio.d3.coresdk.android.cache;

/**
 * RemoteFileManagerImpl calls the succeeded, cancelled and failed callbacks from its polling
 * thread, and always passes a null localFilePath to the last two. Each callback carries the source
 * URL, so one listener can serve several requests.
 */
public interface RemoteFileManagerListener 
{
	/**
	 * Callback once a remote file is successfully received and synced with local file system storage. 
	 * @param remoteFilePath Path to the remote resource obtained by the RemoteFileManager
	 * @param localFilePath Path within the local file system storage where the file is found.
	 */
	public void remoteFileRetrievalSucceeded(String remoteFilePath, String localFilePath);
	
	/**
	 * @return True if the success callback may happen inline (i.e., on the same thread), false if it occurs
	 * on a different (i.e., worker) thread.
	 */
	public boolean remoteFileRetrievalSuccessMayBeInline();
	
	/**
	 * Callback if unable to obtain a remote file for which a request has been made.
	 * @param remoteFilePath The path to the remote resource
	 */
	public void remoteFileRetrievalFailed(String remoteFilePath, String localFilePath, Exception error);
	
	/**
	 * Callback when a remote file retrieval has been cancelled.
	 */
	public void remoteFileRetrievalCancelled(String remoteFilePath, String localFilePath);
	
	/**
	 * @return True if the failure callback may happen inline (i.e., on the same thread), false if it occurs
	 * on a different (i.e., worker) thread.
	 */
	public boolean remoteFileRetrievalFailureMayBeInline();

	/**
	 * Callback reporting the progress of a remote file retrieval.
	 * @param remoteFilePath The path to the remote resource
	 */
	public void remoteFileRetrievalInProgress(String remoteFilePath, float percentageComplete);
}
