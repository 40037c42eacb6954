package com.lormevio.d3.coresdk.android.resource.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lormevio.d3.coresdk.android.resource.ResourceCacheType;
import com.lormevio.d3.coresdk.android.resource.ResourceFileItem;
import com.lormevio.d3.coresdk.android.resource.ResourceManagementFile;
import com.lormevio.d3.coresdk.android.resource.parser.ResourceManagementFileParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class enables the download and parsing of the resource management file as well as
 * managing, downloading, and caching of remote resources.
 */

public class ResourceManager {
	public static final boolean USE_DEBUG_RESOURCE_CONFIG = false;
	public static final boolean USE_DEBUG_STRING_RESOURCES = false;
	public static boolean IS_RESOURCE_MANAGER_ENABLED = true;
	
	private static final String TAG = ResourceManager.class.getName();
	private static final String NOMEDIA_FILE = ".nomedia";
	private static final long FILE_EXPIRY_MILLIS = 1000 * 60 * 10; 
	private static final String UPDATE_SERVER_TIME_PREFS = "ServerUpdateTimePrefs";
	
	private static ResourceManagementFile resourceManagementFile;
	private static String resourceFile;
	private static ResourceManagerCallbacks listener;
	private static String cacheDir;
	
	private static final HashMap<String, Long> lastUpdateChkTimestamp = new HashMap<String, Long>();

	/**
	 * This cannot be instantiated.
	 */
	private ResourceManager() {

	}

	/**
	 * Initializes the Resource Manager.
	 * 
	 * @param aResourceFile - Resource String.
	 * @param aCacheDir - Cache String.
	 * 
	 */
	public static void init(String aResourceFile, String aCacheDir) {
		resourceFile = aResourceFile;
		cacheDir = aCacheDir;
		// Re-initialising forgets every per-key check time.
		lastUpdateChkTimestamp.clear();
	}

	/**
	 * Downloads the resource file.
	 * 
	 * @param context - Context
	 * @return ResourceManagementFile
	 */
	public static ResourceManagementFile downloadResourceFile(final Context context) throws Exception {

		// The calling thread blocks until the parser thread counts down. The latch is released on
		// both the success and the failure path.
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		try {
			Thread componentFileParserThread = new Thread() {
				public void run() {
					try {
						ResourceManagementFileParser parser = new ResourceManagementFileParser(
								context, resourceFile);
						resourceManagementFile = parser
								.getResourceManagementFile();
						resourceManagementFile.store(context);
						countDownLatch.countDown();
					} catch (Exception e) {
						D3Log.e(TAG, "Exception when parsing resource file "
								+ e);
						resourceManagementFile = null;
						countDownLatch.countDown();
					}

				}
			};

			componentFileParserThread.start();
			countDownLatch.await();

		} catch (Exception e) {
			D3Log.e(TAG, "Exception when downloading resource file " + e);
			throw e;
		}
		// A parse failure leaves the field null, and it is reported here as a checked exception
		// instead of a null return.
		if (resourceManagementFile == null) {
			throw new Exception(
					"Exception encountered when trying to download/parse resource file.");
		}
		return resourceManagementFile;

	}

	/**
	 * Sets the Resource Manager callback listener.
	 * 
	 * @param callbackListener
	 */
	public static void setResourceManagerCallbacks(
			ResourceManagerCallbacks callbackListener) {
		listener = callbackListener;
	}

	/**
	 *  Checks if the resource differs from a stored time stamp, and caches them if needed.
	 *  By default, it will also download a resource if it does not exist.
	 *  
	 * Note that if the resource does not exist and is not found, it will
	 * 	always attempt to download a new copy.
	 * @param resourceManagementFile The parsed Resource Management File.
	 */
	public static void cacheResources(final Context context, ResourceManagementFile resourceManagementFile)
			throws Exception {
		if (resourceManagementFile != null 
			&& resourceManagementFile.getResources() != null) {

			for (ResourceFileItem resourceFileItem : resourceManagementFile.getResources()) {
				// Only FORCE items are checked against the server here. Other cache types are
				// fetched lazily through getResourceString.
				if (resourceFileItem.getCacheType() == ResourceCacheType.FORCE) {
					boolean isVideo = resourceFileItem.getValue().endsWith(".mp4");
					File f = new File(getAssetCacheDir(context, isVideo),
							getLocalFileName(resourceFileItem.getValue()));
					if (f.exists()) {
						
						
						D3Log.e(TAG,"GetLastUpdateTime( context, f.getName() "+ getLastUpdateTime(context, f.getName()));
						
						boolean isResourceModifiedSince;
						// The stored Last-Modified value is preferred. The file time is used only
						// when no value was saved, for example when the server sent no
						// Last-Modified header.
						if(getLastUpdateTime(context, f.getName())!=null) {
							isResourceModifiedSince = isResourceModifiedSince(
									getLastUpdateTime(context, f.getName()), resourceFileItem.getValue());
						} else {
							isResourceModifiedSince = isResourceModifiedSince(
									f.lastModified(), resourceFileItem.getValue());
						}
						
						if (isResourceModifiedSince) {
							downloadOrReplaceFile(context, resourceFileItem);
						}
					} else {
						downloadOrReplaceFile(context, resourceFileItem);
					}
				} else if (resourceFileItem.getCacheType() == ResourceCacheType.YES) {
				}
			}
		}
	}

	/** 
	 * Retrieves a resource file object
	 * @param context
	 * @param resourceName The resource name. (e.g. SkipContent)
	 *  	NOTE: Not the URL! 
	 * @return
	 */
	public static ResourceFileItem getResourceFileItem(Context context, String resourceName) {
		ResourceManagementFile resourceManagementFile = new ResourceManagementFile();
		// The list is reloaded from stored data on every call, so items reflect the last store()
		// and not the in-memory field. The key match is case-sensitive.
		resourceManagementFile.restore(context);
		for (ResourceFileItem resourceManagementFileItem : resourceManagementFile.getResources()) {
			if (resourceManagementFileItem.getKey().equals(resourceName)) {
				D3Log.v(TAG, "resourceManagementFileItem " + resourceManagementFileItem);
				return resourceManagementFileItem;
			}
		}
		return null;
	}
	
	/**
	 * Given a resource name (e.g. SkipContent), 
	 *  get the resource string (URL, cached online resource, or plain text string).
	 * @param context
	 * @param resourceName The resource name. (e.g. SkipContent)
	 * @return Returns a String for the requested resource.  If a URL is detected,
	 * 	the Resource Manager automatically converts it into a local file path if 
	 *	it not already exist.
	 */
	public static String getResourceString(Context context, String resourceName) {
		ResourceFileItem resourceFileItem = getResourceFileItem(context, resourceName);
		String resStr = null;

		if (resourceFileItem != null) {
			if (resourceFileItem.getCacheType() == ResourceCacheType.NONE) {
				// No Caching of string. This is a normal string.
				resStr = resourceFileItem.getValue();
			}
			else {
				// The resource is being cached
				String cachedResource = null;
				try {
					cachedResource = getCachedResource(context, resourceFileItem);
				}
				catch (Exception e) {
					// The listener hears of a failure here when getCachedResource throws. A
					// download that fails inside downloadFile does not reach this path.
					if (listener != null) {
						listener.resourceDownloadFailed(resourceName, e);
					}
					e.printStackTrace();
				}

				if (cachedResource != null) {
					File file = new File(cachedResource);
					try {
						// A cached file is returned as a file URL, e.g.
						// "file:/data/.../91063068.png". If the conversion fails, the remote value
						// is returned instead.
						resStr = file.toURI().toURL().toExternalForm();
					}
					catch (Exception e) {
						resStr = resourceFileItem.getValue();
					}
				}
				else {
					// When no cached copy exists after the attempt, the remote value is returned
					// unchanged.
					resStr = resourceFileItem.getValue();
				}
			}
		}

		return resStr;
	}
	
	public static boolean isCacheInvalid(Context context, String resouceId) {
		ResourceFileItem resourceFileItem = getResourceFileItem(context, resouceId);
		// Unknown keys and NONE items always report an invalid cache. For cached items, the answer
		// depends only on whether the local file exists.
		return (resourceFileItem != null //resource exist on this device
				&& resourceFileItem.getCacheType() != ResourceCacheType.NONE ) //and it is marked for caching
				? needsUpdate(context, resourceFileItem) 
				: true; //we don't know this resource
	}
	
	private static boolean needsUpdate(Context context, ResourceFileItem resourceFileItem) {
		boolean needsUpdate = false;
		boolean isVideo = resourceFileItem.getValue().endsWith(".mp4");
		File cachedFile = new File(getAssetCacheDir(context, isVideo),
				getLocalFileName(resourceFileItem.getValue()));
		
		// Only a missing file triggers an update. The age of an existing file is not considered
		// here.
		if (!cachedFile.exists()) {
			needsUpdate = true;
			D3Log.i(TAG, "FILE dont exist.... download new copy");	
		} 
		
		return needsUpdate;
	}

	/**
	 * Returns the local path of the cached resource, downloading it first if missing.
	 * 
	 * @param context
	 * @param resource
	 * @return the absolute path of the cached file, or null if it does not exist
	 * @throws Exception
	 */
	private static String getCachedResource(final Context context, final ResourceFileItem resource) throws Exception {

		boolean isVideo = resource.getValue().endsWith(".mp4"); 
		File cachedFile = new File(getAssetCacheDir(context, isVideo),
				getLocalFileName(resource.getValue()));
		
		if (needsUpdate(context, resource)) {
			D3Log.i(TAG, "FILE exists but needs updated ");	
			downloadOrReplaceFile(context, resource);
			// The check time is recorded per key only after a download attempt.
			lastUpdateChkTimestamp.put(resource.getKey(), new Date().getTime());
		}

		// The result is null when the download produced no file.
		return cachedFile.exists() ? cachedFile.getAbsolutePath() : null;
	}
	
	
	private static File getAssetCacheDir(Context context, boolean isVideoAsset) {
		File externalStorageDir = null;
		
		// Videos are cached directly in internal storage; other assets go into the cache sub-directory.
		File cacheDir;
		// Videos go straight into the files directory. Other assets go into the configured
		// cacheDir sub-folder of the first usable base directory.
		if (isVideoAsset) {
			cacheDir=  context.getFilesDir();
		} else {
			
			externalStorageDir = context.getFilesDir();
			if(externalStorageDir.exists() && externalStorageDir.canWrite() ) {
				D3Log.i(TAG,"Using Internal Storage ");
			} else {
				externalStorageDir = context.getExternalFilesDir(null);
				if ((externalStorageDir!= null) && externalStorageDir.exists() && externalStorageDir.canWrite() ) {
					D3Log.i(TAG,"Using External Files Dir ");
				} else {
					if(isExternalStorageAvailable()) {
						D3Log.i(TAG,"Using External Storage ");
						externalStorageDir = Environment.getExternalStorageDirectory();
					}
				}
			}
			
			cacheDir = new File(externalStorageDir, ResourceManager.cacheDir);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// The .nomedia marker is written into a fixed sub-folder of the base directory, not
			// into cacheDir itself.
			File noMediaFile = new File(externalStorageDir + File.separator + "starz",
					NOMEDIA_FILE);

			if (!noMediaFile.exists()) {
				try {
					noMediaFile.createNewFile();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return cacheDir;
	}
	
	private static boolean resourceNeedsUpdateCheck(ResourceFileItem resourceFileItem) {
		Long lastTimeChecked = lastUpdateChkTimestamp.get(resourceFileItem.getKey());
		return (
				lastTimeChecked == null 
				|| (new Date().getTime() - lastTimeChecked) > FILE_EXPIRY_MILLIS
			);
	}

	/**
	 * Checks if the external storage is available.
	 * 
	 * @return boolean
	 */
	private static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}

		return false;
	}

	/**
	 * Creates a local file with the hashcode and extension of this file.
	 * 
	 * @param externalFileName - External File Name
	 * @return External File Name (String)
	 */
	private static String getLocalFileName(String externalFileName) {
		// The local name is the String hashCode of the whole value plus its last-dot suffix, so
		// "a.png" becomes "91063068.png". A negative hash gives a name starting with "-", and a
		// value with no dot gets no suffix.
		int extnPos = externalFileName.lastIndexOf(".");
		String extn = (extnPos == -1) ? "" : externalFileName.substring(extnPos);
		return String.valueOf((externalFileName == null ? 0 : externalFileName.hashCode()) + extn);
	}

	public static void downloadOrReplaceFile(final Context context, final ResourceFileItem resourceFileItem) throws Exception {
		boolean isVideo = resourceFileItem.getValue().endsWith(".mp4");
		File f = new File(ResourceManager.getAssetCacheDir(context, isVideo),
				getLocalFileName(resourceFileItem.getValue()));
		if (f.exists()) {
			// The old copy is removed before the download starts. If the download then fails, or
			// the key is one of the two skipped below, no cached file is left.
			boolean deleteSuccess = f.delete();
			if (!deleteSuccess) {
				D3Log.e(TAG, "Unable to delete the resource file " + f.getName());
			}
		}

		// Download the new file
		if (!f.exists()
				&& !resourceFileItem.getKey().equalsIgnoreCase("MessagingAPIEnvironment")
				&& !resourceFileItem.getKey().equalsIgnoreCase("MigratePlaylist"))
		{
			// The resource does not exist, is not the messaging API environment,
			//	and it is not part of the migrate playlist.
			downloadFile(context, resourceFileItem.getKey(), resourceFileItem.getValue(), f);
		}
	}

	/**
	 * Downloads the file from the given web file
	 * store it in the local storage, using the hash code and extension
	 * of the web file as the name of the local file
	 * 
	 * @param context - Context
	 * @param resourceId - Resource Id
	 * @param resourceStr - Web Resource
	 * @param file
	 */
	private static void downloadFile(final Context context, final String resourceId, final String resourceStr, final File file)
			throws InterruptedException, ExecutionException {
		D3Log.i(TAG, "Downloading " + resourceStr + " into " + file.getName());
		Future<Void> downloadFuture = null;
		// Each download gets its own single-thread executor.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		downloadFuture = executor.submit(new Callable<Void>() {
			public Void call() throws Exception {

				InputStream reader = null;
				FileOutputStream writer = null;
				String lastModified = null;

				try {
					URL url = new URL(resourceStr);
					HttpURLConnection huc = (HttpURLConnection) url.openConnection();
					huc.setConnectTimeout(60000);
					huc.setReadTimeout(60000);
					lastModified = huc.getHeaderField("Last-Modified");
					reader = new BufferedInputStream(huc.getInputStream());
					file.createNewFile();
					if(resourceStr.endsWith(".mp4")) {
						// Video files sit in the app's files directory, and this makes them
						// readable by every process, not only this app.
						file.setReadable(true, false);
					}
					writer = new FileOutputStream(file);

					byte[] buf = new byte[2048];
					int bytesRead;
					while ((bytesRead = reader.read(buf)) != -1) {
						writer.write(buf, 0, bytesRead);
					}
					writer.close();

					if (lastModified != null) {
						D3Log.i(TAG, "File last update is " + lastModified + "      "
								+ resourceStr);
						// The server's Last-Modified text is stored under the local file name.
						// cacheResources later sends it back as If-Modified-Since instead of the
						// file's own modification time.
						setLastUpdateTime(context, file.getName(), lastModified);
					}
					if (listener != null) {
						listener.resourceDownloaded(resourceId);
					}
				}
				catch (Exception e) {
					D3Log.e(TAG, "Failed to download resource", e);
					file.delete();
					if (listener != null) {
						listener.resourceDownloadFailed(resourceId, e);
					}
				}
				finally {
					if (reader != null) {
						try {
							reader.close();
						}
						catch (Exception e) {

						}
					}
					if (writer != null) {
						try {
							writer.close();
						}
						catch (Exception e) {

						}
					}

				}
				return null;
			}
		});

		// Blocking on the future makes the download synchronous for the caller. Failures are
		// caught and logged inside the task, so get() returns normally even when nothing was
		// written.
		executor.shutdown();
		downloadFuture.get();
	}

	/**
	 * Future resource config update flag status
	 * @param resourceURL
	 * @param lastModifiedTimestamp
	 * @return
	 */
	public static Future<Boolean> isResourceConfigModifiedSinceFuture(final String resourceURL,
			final String lastModifiedTimestamp) {
		FutureTask<Boolean> checkModifiedFuture = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				boolean configsModified = false;
				try {
					configsModified = isResourceModifiedSince(lastModifiedTimestamp, resourceURL);
				}
				catch (Exception e) {
					D3Log.e(TAG, "Exception executing isResourceConfigModifiedSince " + e);

				}
				return configsModified;
			}
		});
		// Each call starts a new thread. Any exception in the check yields false rather than
		// failing the future.
		new Thread(checkModifiedFuture).start();
		return checkModifiedFuture;
	}

	public static Future<Boolean> isResourceConfigModifiedSinceFuture(final String resourceURL,
			final long lastModifiedTimestamp) {
		FutureTask<Boolean> checkModifiedFuture = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				boolean configsModified = false;
				try {
					configsModified = isResourceModifiedSince(lastModifiedTimestamp, resourceURL);
				}
				catch (Exception e) {
					D3Log.e(TAG, "Exception executing isResourceConfigModifiedSince " + e);

				}
				return configsModified;
			}
		});
		new Thread(checkModifiedFuture).start();
		return checkModifiedFuture;
	}

	public static boolean isResourceConfigModifiedSince(long lastModifiedTimestamp)
			throws ClientProtocolException, IOException {
		// With the debug flag set, the config always reports as modified, and no request is made.
		return USE_DEBUG_RESOURCE_CONFIG ? true : isResourceModifiedSince(lastModifiedTimestamp,
				resourceFile);
	}

	public static boolean isResourceModifiedSince(long lastModifiedTimestamp, String resourceUrl)
			throws ClientProtocolException, IOException {
		// DateUtils formats in GMT, so a timestamp of 0 becomes "Thu, 01 Jan 1970 00:00:00 GMT".
		String rfc2616Timestamp = DateUtils.formatDate(new Date(lastModifiedTimestamp),
				"EEE, dd MMM yyyy HH:mm:ss 'GMT'");
		return isResourceModifiedSince(rfc2616Timestamp, resourceUrl);
	}

	public static boolean isResourceModifiedSince(String lastModifiedTimestamp, String resourceUrl)
			throws ClientProtocolException, IOException {
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect and read timeouts are 60 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpHead httpHead = new HttpHead(resourceUrl);
		httpHead.addHeader("If-Modified-Since", lastModifiedTimestamp);
		HttpResponse res = httpClient.execute(httpHead);
		int statusCode = res.getStatusLine().getStatusCode();
		// Any status other than 304 counts as modified, including error codes such as 404 or 500.
		boolean modified = (statusCode != 304); // if response code is 304 file
												// wasn't modified
		D3Log.d(TAG, "Is Modified since " + lastModifiedTimestamp + " = " + modified + " for "
				+ resourceUrl + " ( status code : " + statusCode + ")");
		return modified;
	}

	/**
	 * Same as {@link #getResourceString(Context, String)}.
	 */
	public static String getPreRollVideo(Context context, String resourceName) {
		return getResourceString(context, resourceName);

	}

	private static void setLastUpdateTime(Context context, String fileName, String lastUpdateDateTime) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(UPDATE_SERVER_TIME_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		prefEditor.putString(fileName, lastUpdateDateTime);
		// commit() writes synchronously, on the download thread, before the listener is told.
		prefEditor.commit();
	}

	private static String getLastUpdateTime(Context context, String fileName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(UPDATE_SERVER_TIME_PREFS,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(fileName, null);
	}
}
