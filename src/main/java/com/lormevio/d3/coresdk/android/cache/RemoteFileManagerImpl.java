/*
 * Keeps a disk cache of files fetched from URLs. A request returns the cached path at once when
 * the file exists. Otherwise it records the listener and submits a RemoteFileWorker to a cached
 * thread pool. A polling thread started by startManager walks jobsQueue and turns each finished
 * Future into a succeeded, cancelled or failed callback for every listener recorded under that
 * URL, adds the file's length to cacheSize and evicts the oldest files once cacheSize passes
 * MAX_CACHE_SIZE. State is static and shared through the single instance; construction sizes and
 * prunes the directory before starting the pool.
 */
package com.lormevio.d3.coresdk.android.cache;

import android.os.StatFs;

import com.lormevio.d3.coresdk.android.cache.RemoteFileLocalInformation.RemoteFileStatus;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoteFileManagerImpl implements RemoteFileManager
{
    private static RemoteFileManagerImpl _instance = null;
    /**
     * Limit in bytes, 10 MiB = 10485760. initialize lowers it to the volume's free space when that
     * is smaller, and eviction starts once cacheSize exceeds it.
     */
    private static long MAX_CACHE_SIZE = 10*1024 * 1024;
    private static final long MB_AS_BYTES = 1024*1024;
    /**
     * Running byte total of completed cache files: added during the start-up scan and for each
     * finished job, and reduced on each successful delete.
     */
    private static long cacheSize;    
    /**
     * 86400000 ms. At start-up, files whose last-modified time is older than now minus this are
     * deleted.
     */
    private static final long MAX_INACTIVE_INTERVAL = 1000 * 60 * 60 * 24; //24 hrs.
    public static final String NO_STORAGE = "NO_STORAGE";    
    private static String cacheLocation; 
    private static long freeSpaceInBytes;
    
    private static final String TAG = RemoteFileManagerImpl.class.getName();   
    private static final String PARTIAL_FILE_XTN = ".partial";
	/**
	 * Number of oldest files deleted per eviction pass. One pass may leave cacheSize above the
	 * limit, and the next finished job then triggers another pass.
	 */
	private static final int NUM_ITEMS_TO_RELEASE = 5;
	
	private ExecutorService executionManager;
	
	
	private static final FilenameFilter partialFilesFilter = new FilenameFilter() 
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			return filename.endsWith(PARTIAL_FILE_XTN);
		}
	};
		
	private static final FilenameFilter completedFilesFilter = new FilenameFilter() 
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			return !filename.endsWith(PARTIAL_FILE_XTN);
		}
	};
	
	/**
	 * Counted down at the end of each processFinishedWorkers pass. The polling thread replaces it
	 * before each pass and awaits it afterwards.
	 */
	private CountDownLatch countDownLatch = new CountDownLatch(1);
	
	
	// running download jobs keyed by their source url
	private static Map<String, Future<File>> jobsQueue;
	/**
	 * Listeners waiting on each source URL. notifyListeners removes the whole list once the job is
	 * resolved, and cancelDownload removes it too.
	 */
	private static Map<String, ArrayList<RemoteFileManagerListener>> pendingRequests;

	
	
	private RemoteFileManagerImpl(String aCacheLocation) 
	{
		cacheLocation = aCacheLocation;		
		initialize();
		startManager();	
	}

	/**
	 * Only the first call's cache location is used; later calls get the existing instance whatever
	 * location they pass.
	 */
	public static synchronized RemoteFileManagerImpl getInstance(String aCacheLocation) 
	{
		if (_instance == null) 
		{
			D3Log.d(TAG, "Creating new instance ");
			_instance = new RemoteFileManagerImpl(aCacheLocation);
		}
		return _instance;
	}
	
	
	
	/**
	 * The order matters here. Sizing comes before expiry so that deleted lengths are subtracted
	 * from a counted total, and free space is measured after those deletes. The limit is clamped
	 * only after the release check, so that check still compares against 10 MiB.
	 */
	private void initialize()
	{
		jobsQueue = new ConcurrentHashMap<String, Future<File>> ();
		pendingRequests = new ConcurrentHashMap<String, ArrayList<RemoteFileManagerListener>> ();
		initializeCache();
		cleanupExpiredCache(MAX_INACTIVE_INTERVAL);
		freeSpaceInBytes = getAvailableSpace();
		if(cacheSize > MAX_CACHE_SIZE)
		{
			releaseCache(NUM_ITEMS_TO_RELEASE);
		}		
		
		D3Log.i(TAG, "FreeSpace in Bytes "+freeSpaceInBytes+"   MAX_CACHE_SIZE = "+MAX_CACHE_SIZE);
		if (freeSpaceInBytes < MAX_CACHE_SIZE)
		{
			// For example, with 4 MiB free the limit becomes 4194304 bytes for the rest of the
			// process, since the field is static.
			MAX_CACHE_SIZE = freeSpaceInBytes;
		}			
	}
	
	private void initializeCache()
	{	
		try
		{
			D3Log.d(TAG, "Cache Location is "+cacheLocation);
			File cacheLocationFile = new File(cacheLocation);
			if (!cacheLocationFile.exists())
			{			
				// Any failure in this block, including listFiles returning null for a directory
				// that could not be created or read, is caught and logged. cacheSize then keeps
				// whatever had been counted so far.
				cacheLocationFile.mkdirs();
			}
			
			// pick up files ending in .partial and delete them.
			File[] partialFilesList = cacheLocationFile.listFiles(partialFilesFilter);
			for(File file : partialFilesList)
			{
				// The worker treats an existing partial file as already downloaded, so leftovers
				// from an earlier run are removed before any request is served.
				file.delete();
			}			
			
			// now pick all other files to pick up the cache utilization
			File[] cachedFilesList = cacheLocationFile.listFiles(completedFilesFilter);		
			for(File file : cachedFilesList)
			{
				cacheSize +=file.length();
			}	
		 
		}
		catch(Exception ex)
		{
			D3Log.e(TAG, "Exception in init "+ex);			
		}

	}
	
	
	/**
	 * Completed files are sorted by last-modified time, oldest first when ascending is true.
	 * requestFile refreshes that time on each hit, so releaseCache removes the least recently
	 * requested files first.
	 */
	private File[] getOrderedCache(final boolean ascending)
	{
		File cacheLocationFile = new File(cacheLocation);
		File[] files = cacheLocationFile.listFiles(completedFilesFilter);		
		Arrays.sort(files, new Comparator<File>() 
		{
		    public int compare(File f1, File f2) 
		    {
		    	return ascending ? Long.valueOf(f1.lastModified()).compareTo(f2.lastModified()):
		    		   Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
		    }
		});		
		return files;
	}
	
	/**
	 * Unlike getOrderedCache, this listing does not exclude .partial files, so any partial file
	 * older than the cutoff is selected as well.
	 */
	private File[] getFilesAccessedBefore(final long lastAccess)
	{
		File cacheLocationFile = new File(cacheLocation);

		File[] files = cacheLocationFile.listFiles(new FileFilter()
		{

			@Override
			public boolean accept(File pathname) 
			{
			
				return pathname.lastModified() < lastAccess;
			}			
		});		
		return files;
	}
	
	
	@SuppressWarnings("deprecation")
	private long getAvailableSpace()
	{
		// Free space is available blocks times block size; for example, 1000 blocks of 4096 bytes
		// give 4096000 bytes. Both values are held as long before multiplying, so the product does
		// not overflow int.
		StatFs stats = new StatFs(cacheLocation);		
		long availableBlocks = (long)stats.getAvailableBlocks();
		long blockSizeInBytes = stats.getBlockSize();
		
		D3Log.i(TAG, "FreeSpace in Bytes"+availableBlocks+"   blockSizeInBytes  "+blockSizeInBytes);		
		return availableBlocks*blockSizeInBytes;		
	}
	
	
	
	@Override
	public String requestFile(String fileURL, RemoteFileManagerListener listener) 
	{
		// The local name comes from getHash, so the same URL always maps to the same cache entry.
		return requestFile(fileURL, getHash(fileURL), listener);
	}
	
	
	/**
	 * Returns the full cache path when the file is already present. Otherwise it returns null, and
	 * the listener is called later from the polling thread. Being synchronized, two requests for
	 * one URL cannot both pass the checks below and submit two jobs.
	 */
	@Override
	public synchronized String requestFile(String sourceURL, String downloadFileName, RemoteFileManagerListener listener) 
	{

		// Append Media Location to this and check if it exists

		downloadFileName =cacheLocation+ File.separator + downloadFileName;
		D3Log.d(TAG, "RFM : requestFile : downloadFileName : " + downloadFileName);
		File cachedOnDisc = new File(downloadFileName);
		D3Log.d(TAG, "RFM : requestFile : cachedOnDisc.exists() : " + cachedOnDisc.exists());
		if (cachedOnDisc.exists()) 
		{
			D3Log.d(TAG, "Return image from local ");
			// Touching the modified time marks the file as recently used, which keeps it out of
			// the next eviction and out of the expiry cutoff.
			cachedOnDisc.setLastModified(new Date().getTime());			
		} 
		else 
		{			
			boolean partialExists  = false;
			File file = new File(downloadFileName+PARTIAL_FILE_XTN);
			partialExists = file.exists();
			// see if a partial download already exists.
			if ((partialExists || jobsQueue.containsKey(sourceURL)) && (pendingRequests != null)) 
			{
				D3Log.i(TAG, "Partial Download located. ");
				ArrayList<RemoteFileManagerListener> listenerList = pendingRequests.get(sourceURL);
				if (listenerList != null) 
				{
					if (!listenerList.contains(listener))
					{
						listenerList.add(listener);
					}
					pendingRequests.put(sourceURL, listenerList);
					return null;
				}				
			}
			D3Log.w(TAG, "Image does not exist in the cache :  "+ sourceURL+" . Adding to Queue");
			ArrayList<RemoteFileManagerListener> listenerList =  new ArrayList<RemoteFileManagerListener>();
			listenerList.add(listener);
			// The list is registered before the job is submitted, so the polling thread finds the
			// listeners even if the job finishes immediately.
			pendingRequests.put(sourceURL, listenerList);
			queueForProcessing(sourceURL, downloadFileName, listener);
			downloadFileName = null;
		}

		return downloadFileName;
	}
	
	private void queueForProcessing(String fileURL, String downloadFileName, RemoteFileManagerListener listener)
	{
		D3Log.v(TAG, "Adding "+fileURL+"     "+downloadFileName);		
		RemoteFileLocalInformation jobFile = new RemoteFileLocalInformation(fileURL, downloadFileName, new Date().getTime(), 0);
		RemoteFileWorker worker = new RemoteFileWorker(jobFile);		
		Future<File> futureResult = executionManager.submit(worker);
		// The Future is stored under the source URL, which is how the polling thread and
		// cancelDownload find it.
		addToJobQueue(fileURL,futureResult);
	}
	
	/**
	 * Makes one pass over the running jobs. Each done Future is resolved into callbacks and
	 * removed, and jobs still running are left for a later pass. get with a zero timeout does not
	 * block, because isDone was checked first.
	 */
	private void processFinishedWorkers()
	{
		Iterator<Entry<String,Future<File>>> iterator = jobsQueue.entrySet().iterator(); 
		File localFile=null;
		while(iterator.hasNext())
		{	
			String requestedURL="";
			try
			{
				Entry<String,Future<File>> jobEntry = iterator.next();
				requestedURL = jobEntry.getKey();
				Future<File> job = jobEntry.getValue();
				try
				{		
					if(job.isDone())
					{					
						if(job.isCancelled())
						{
							D3Log.i(TAG, "Job was cancelled ");
							notifyListeners(requestedURL, null, RemoteFileStatus.RemoteFileStatusCancelled, null);
						}
						else
						{										
							try
							{
								localFile  = job.get(0, TimeUnit.MICROSECONDS);
								synchronized (this)
								{
									// Locked on the instance because releaseCache and
									// cleanupExpiredCache also change cacheSize under the same
									// lock.
									cacheSize +=localFile.length();
								}
								D3Log.i(TAG, "Job was sucessful ");
								notifyListeners(requestedURL, localFile.getAbsolutePath(), RemoteFileStatus.RemoteFileStatusCompleted, null);
								D3Log.i(TAG, "After notification... ");
							}
							catch(CancellationException ce)
							{
								D3Log.i(TAG, "Job has exception ce "+ce);
								notifyListeners(requestedURL,  null, RemoteFileStatus.RemoteFileStatusFailed, ce);
							}
							catch(ExecutionException ee)
							{
								D3Log.i(TAG, "Job has exception ee "+ee);
								notifyListeners(requestedURL, null, RemoteFileStatus.RemoteFileStatusFailed, ee);
							}
							catch(InterruptedException ie)
							{
								D3Log.i(TAG, "Job has exception ie "+ie);
								notifyListeners(requestedURL, null, RemoteFileStatus.RemoteFileStatusFailed, ie);
							}
							catch(TimeoutException te)
							{
								D3Log.i(TAG, "Job has exception te "+te);
								notifyListeners(requestedURL,  null, RemoteFileStatus.RemoteFileStatusFailed,te);
							}							
						}
						// The entry is removed after notification whatever the outcome, so each
						// job is reported once. If a listener throws, the inner catch removes the
						// entry instead.
						iterator.remove();								
						D3Log.d(TAG, " Cache is "+cacheSize+"    MAX_CACHE_SIZE = "+MAX_CACHE_SIZE+"   "+requestedURL);
						if(cacheSize > MAX_CACHE_SIZE)
						{
							try
								{
									releaseCache(NUM_ITEMS_TO_RELEASE);
								}
							catch(Exception ex)
							{
								D3Log.e(TAG, "Exception releasing cache"+ex);
							}   

						}
					}
				}
				catch(Exception ex)
				{						
					D3Log.e(TAG, "ProcessFinished internally"+ex +"   "+requestedURL);
					iterator.remove();					
				}
			}
			catch(Exception ex)
			{							
				D3Log.e(TAG, "ProcessFinished "+ex +"   ");					
			}
		}
		// Releases the polling thread's await, which would otherwise block with no timeout.
		countDownLatch.countDown();
	}	
	
	
	
	private void addToJobQueue(String fileURL, Future<File> futureResult)
	{
		jobsQueue.put(fileURL, futureResult);		
	}
	
	private void removeFromJobQueue(String fileURL)
	{
		jobsQueue.remove(fileURL);		
	}
	
	
	@Override
	public synchronized void releaseCache(int numItems)
	{		
		D3Log.d(TAG, "Called release Cache "+numItems);
		//used to keep track of number of files deleted.
		int deleteCount = 0;
		File[] list = getOrderedCache(true);
		for(File file : list)
		{				
			long fileLength = file.length();
		    if (file.delete()) 
 		    {
		    	cacheSize-=fileLength;
		    	deleteCount++;		    	
		    }			     
		     if(deleteCount >= numItems)
		     {
		    	 break;
		     }
		}				
	}
	
	
	@Override
	public synchronized void cleanupExpiredCache(long expirationInterval)
	{
		// The cutoff is now minus the interval, so with 24 hours a file last modified 25 hours ago
		// is deleted.
		File[] list = getFilesAccessedBefore(new Date().getTime() - expirationInterval);		
		for(File file : list)
		{				
			long fileLength = file.length();
		    if (file.delete()) 
 		    {
		    	cacheSize-=fileLength;
		    }			     
		}				
	}
	
	
	/**
	 * Interrupts the running worker through cancel(true) and drops the listeners, so no callback,
	 * not even the cancelled one, reaches them. The Future stays in jobsQueue until the polling
	 * thread sees it done.
	 */
	@Override
	public void cancelDownload(String remoteURL)
	{
		Future<File> futureJob  = jobsQueue.get(remoteURL);
		if (futureJob !=null)
		{
			futureJob.cancel(true);
		}
		pendingRequests.remove(remoteURL);
	}

	/**
	 * Creates the thread pool on a new thread and waits on a latch for it. It then starts a
	 * polling thread that keeps processing finished jobs until the pool is shut down.
	 */
	@Override
	public void startManager()
	{
		// The pool is created on a separate thread. The wait below runs only if the pool is still
		// null or shut down when checked.
		final CountDownLatch waitForCreationLatch = new CountDownLatch(1);
		if ((executionManager == null) || (executionManager.isShutdown()))
		{
			Thread t = new Thread()
			{
				
				public void run()
				{
					D3Log.d(TAG, "Starting Execution Manager");
				    executionManager = Executors.newCachedThreadPool();
				    waitForCreationLatch.countDown();
				}
			};
			
			t.start();
		}
		
		if ((executionManager == null) || (executionManager.isShutdown()))
		{
			try
			{
				waitForCreationLatch.await();
			}
			catch (InterruptedException e)
			{
				D3Log.e(TAG,"Exception waiting for latch ", e);
				e.printStackTrace();
			}
		}	
		
		D3Log.d(TAG, "Execution Manager is "+executionManager);
		D3Log.d(TAG, "Execution Manager.isShutdown is "+executionManager.isShutdown());
		
		Thread t = new Thread()
		{
			public void run()
			{				
				// The loop ends only after stopManager shuts the pool down. While jobsQueue is
				// empty it spins, yielding on each turn.
				while(!executionManager.isShutdown())
				{				    
				    try
				    {
				    	if(jobsQueue.size()> 0)
				    	{
				    		
				    		// A fresh latch is needed for each pass, since a CountDownLatch cannot
				    		// be reset once it reaches zero.
				    		countDownLatch = new CountDownLatch(1);
					    	processFinishedWorkers();						
					    	countDownLatch.await();
				    	}				    	
						
					}
				    catch(Exception ex)
				    {
				    	D3Log.e(TAG, "processFinishedWorkers : Exception " + ex);
				    }					
					Thread.yield();
				} 
				D3Log.d(TAG, "Exit Workers ");
			}
		};
		
		t.start();	
		
	}

	@Override
	public void stopManager()
	{
		D3Log.d(TAG, "Calling Shutdown");
		// Lets running downloads finish for up to 60 s, then interrupts them with shutdownNow and
		// waits another 60 s. Shutting down also ends the polling loop started by startManager.
		executionManager.shutdown();
		
		try
		{
			if (!executionManager.awaitTermination(60L, TimeUnit.SECONDS))
			{
					executionManager.shutdownNow();
					if (!executionManager.awaitTermination(60L, TimeUnit.SECONDS))
					{
						D3Log.w(TAG,"Unable to terminae the executor service");
					}
			}
		}
		catch(InterruptedException e)
		{
			D3Log.w(TAG, "ImageLoader Thread was interrupted during Executor shutdown....");
			executionManager.shutdownNow();
			e.printStackTrace();
			Thread.currentThread().interrupt(); // Preserve interrupt status
		}
		
		D3Log.d(TAG, "After calling shutdown "+executionManager.isShutdown());
	}
	
	/**
	 * The list is removed under the lock, so a concurrent requestFile cannot add to it during
	 * notification. The callbacks then run outside the lock, on the polling thread. Any status
	 * other than completed or cancelled is reported as a failure carrying the exception.
	 */
	private void notifyListeners(String sourceURL, String localURL, RemoteFileStatus remoteFileStatus, Exception exception)
	{
		ArrayList<RemoteFileManagerListener> listeners;
		synchronized (this)
		{
			listeners = pendingRequests.remove(sourceURL);
		}
		D3Log.i(TAG, "Found listeners "+listeners);
		if(listeners != null)
		{
			Iterator<RemoteFileManagerListener> iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				RemoteFileManagerListener remoteFileListener = iterator.next();
				D3Log.i(TAG, "Notify completion "+ remoteFileListener +"   "+remoteFileStatus);
				if(remoteFileStatus == RemoteFileStatus.RemoteFileStatusCompleted)
				{
					remoteFileListener.remoteFileRetrievalSucceeded(sourceURL, localURL);
				}
				else if (remoteFileStatus == RemoteFileStatus.RemoteFileStatusCancelled)
				{
					remoteFileListener.remoteFileRetrievalCancelled(sourceURL, localURL);
				}
				else
				{
					remoteFileListener.remoteFileRetrievalFailed(sourceURL, localURL, exception);
				}
			}
		}		
	}
	
	/**
	 * The name is the MD5 digest as a signed base-32 BigInteger, then '_', then the text after the
	 * last separator; a URL ending in '/a.png' gives a name ending in '_a.png'. The digest keeps
	 * identical base names from different URLs apart. getBytes uses the platform charset.
	 */
	private String getHash(String imageUrl)
	{
		String cachedImageName = "";
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(imageUrl.getBytes());
			cachedImageName = new BigInteger(messageDigest.digest()).toString(32)+"_"+imageUrl.substring(imageUrl.lastIndexOf(File.separator)+1);
		}
		catch (NoSuchAlgorithmException e)
		{				
			// use default
			cachedImageName = imageUrl.substring(imageUrl.lastIndexOf(File.separator)+1);
		}
		
		return cachedImageName;
	}

	@Override
	public boolean isRunning()
	{
		return ((executionManager!=null) && !executionManager.isShutdown());
	}	
}
