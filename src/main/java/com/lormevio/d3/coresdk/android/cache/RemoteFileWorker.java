/*
 * Downloads one remote URL into a '.partial' file beside the target path, copying the stream in
 * 256-byte chunks and updating the job's status, size and percentage. When the copy finishes
 * without a cancel, the file is renamed to the final name. On an exception it deletes the partial
 * file, marks the job failed and rethrows, so the Future reports an ExecutionException. Every
 * normal exit returns the final path, including one after a cancel.
 */
package com.lormevio.d3.coresdk.android.cache;

import com.lormevio.d3.coresdk.android.cache.RemoteFileLocalInformation.RemoteFileStatus;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;

class RemoteFileWorker implements Callable<File> 
{		
	/**
	 * Content length reported by the server, -1 when unknown; percentDownloaded is left unchanged
	 * in that case.
	 */
	private long totalSize;
	private long fileSize; 
	private RemoteFileLocalInformation mJob;
	/**
	 * Set by cancel(). The copy loop checks it after each read, so a cancel stops the download
	 * within one chunk.
	 */
	private volatile boolean isCancelled;
	private volatile boolean isRunning = true;	
	private static final String TAG = RemoteFileWorker.class.getName();   
	private static final String PARTIAL_FILE_XTN = ".partial";	
	
	public RemoteFileWorker(RemoteFileLocalInformation job) 
	{					
		mJob = job;					
	}

	/**
	 * If createNewFile returns false, neither branch runs: the status stays unchanged and the
	 * final path is still returned.
	 */
	@Override
	public File call() throws Exception 
	{
		D3Log.d(TAG, "Invoked run() to start the download "+mJob.remoteURL);
		File localFile =  new File(mJob.localURL);
		File file = new File(mJob.localURL+PARTIAL_FILE_XTN);
		FileOutputStream fostream = null;
		InputStream istream = null;
		try
		{
			D3Log.d(TAG, mJob.localURL+" : file.exists() "+file.exists());
			if(file.exists())
			{
				// an existing partial file is not downloaded again
				if(!isCancelled)
				{
					D3Log.i(TAG, "Successful down.oad of "+mJob.remoteURL);
					mJob.size = fileSize;
					mJob.status = RemoteFileStatus.RemoteFileStatusCompleted;
				}
				else
				{
					mJob.status = RemoteFileStatus.RemoteFileStatusCancelled;
					try
					{
						file.delete();
					}
					catch(Exception ex)
					{
						D3Log.d(TAG, "Exception while trying to delete file ("+file.getAbsolutePath()+") "+ex);
					}
				}
			}
			else if(file.createNewFile())
			{				
				D3Log.d(TAG, "Starting download "+mJob.remoteURL);
				byte buf[] = new byte[256];
				int size = 0;
				mJob.status = RemoteFileStatus.RemoteFileStatusInProgress;
				URL url = new URL(mJob.remoteURL);
				URLConnection connection = url.openConnection();
				totalSize = connection.getContentLength();					  
				
				istream = connection.getInputStream();
				fostream = new FileOutputStream(file);
				
				// The loop stops when read returns -1 at end of stream, or 0. As a progress
				// example, 512 of 2048 bytes gives 25.0.
				while (((size=istream.read(buf)) > 0) && !isCancelled) 
				{
					fostream.write(buf, 0, size);
					fileSize +=size;
					if (totalSize > 0)
					{
						mJob.percentDownloaded = (((float)fileSize)/totalSize) *100;
					}
				}
				
				istream.close();
				fostream.flush();
				fostream.close();
				if(!isCancelled)
				{
					D3Log.i(TAG, "Successful down.oad of "+mJob.remoteURL);
					mJob.size = fileSize;
					mJob.status = RemoteFileStatus.RemoteFileStatusCompleted;
					// The modified time is set before the rename, so the finished file counts as
					// newest for eviction and expiry.
					file.setLastModified(new Date().getTime());
					file.renameTo(localFile);
				}
				else
				{
					mJob.status = RemoteFileStatus.RemoteFileStatusCancelled;
					try
					{
						file.delete();
					}
					catch(Exception ex)
					{
						D3Log.d(TAG, "Exception while trying to delete file ("+file.getAbsolutePath()+") "+ex);
					}
				}						
			}
		}
		catch (Exception ex) 
		{
			D3Log.e(TAG, "Exception in download : "+mJob.remoteURL+"    " +ex);				
			try
			{
				file.delete();
			}
			catch(Exception inEx)
			{
				D3Log.d(TAG, "Exception while trying to delete file ("+file.getAbsolutePath()+") "+ex);
			}
			mJob.status = RemoteFileStatus.RemoteFileStatusFailed;
			// Rethrowing makes the Future complete exceptionally, which the manager reports as a
			// failure.
			throw ex;
		}
		finally
		{				
			// Closing again here releases the streams when an exception skipped the explicit
			// closes; a second close has no effect.
			if      (fostream      != null)
			{
				try{fostream.close();} catch (Exception ex){}								
			}
			IOUtils.closeQuietly(istream);
			D3Log.d(TAG, "Called Finally "+mJob.remoteURL);
			isRunning = false;
		}
		return localFile;
	}


	public boolean isFinished() 
	{
		return !isRunning;
	}	

	/**
	 * Only sets flags; the download loop notices on its next iteration.
	 */
	public void cancel()
	{
		mJob.status = RemoteFileStatus.RemoteFileStatusCancelled;
		isCancelled = true;
	}
	
	public RemoteFileLocalInformation getJob()
	{
		return mJob;
	}

}
