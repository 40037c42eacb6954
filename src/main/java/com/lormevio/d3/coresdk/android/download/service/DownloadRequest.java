/*
 * Downloads one remote file into an SD card folder as a resumable HTTP GET, reporting each state
 * change to the owning DownloadService and saving it to shared preferences. The constructor and
 * verifyRemoteFileAndAvailableDiskSpace check the remote size against free space. prepare then
 * fetches the size again, opens the local file and sets a Range header that starts after the bytes
 * already on disk. processResponse appends the body in 1 KB chunks, throttles progress callbacks,
 * and ends in downloadFinished or downloadStopped by comparing the bytes on disk with the remote
 * size. Each state setter stores a JSON record keyed by the url, which
 * deSerializeFromPersistentStorage reads back after a restart.
 */
package com.lormevio.d3.coresdk.android.download.service;

import android.content.SharedPreferences;

import com.lormevio.d3.coresdk.android.http.HttpManager;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.util.D3Log;
import com.lormevio.d3.coresdk.android.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

// HttpRequest that handles the actual downloads.

public class DownloadRequest extends HttpRequest
{

	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "DownloadRequest";

	/**
	 * Buffer and progress sizes are built from this unit, and it is also the most the read loop
	 * takes per pass.
	 */
	public static final int KILOBYTE = 1024;
	public static final int MEGABYTE = 1024 * 1024;

	// Update progress every 100 KB bytes downloaded
	public static final int UPDATE_PROGRESS_INTERVAL = 100 * KILOBYTE;

	// ===========================================================
	// Fields
	// ===========================================================

	byte[] mDownloadStreamBuffer = new byte[KILOBYTE];

	/**
	 * Set by openFile during prepare; processResponse appends to it, so it must be set before a
	 * response is read.
	 */
	File mLocalFile;
	String mFileName;
	/**
	 * Bytes already on disk when openFile ran. It is the Range start, and it is added to the bytes
	 * read in this session for progress and for the completion check.
	 */
	int mLocalFileOffset = 0;
	/**
	 * Downloaded count at the last progress callback; 0 means none has been sent yet, so the next
	 * call only seeds it.
	 */
	int mLastDownloaded = 0;

	/**
	 * Size from HttpManager.getRemoteFileSize; 0 or less is treated as a failed lookup. It is
	 * persisted as "size".
	 */
	public int mRemoteFileSize = 0;
	String mDestinationFolder;
	private DownloadService mDownloadService;

	/**
	 * Null until initPreferences is called; while it is null, saveToPrefs writes nothing.
	 */
	private SharedPreferences mPrefs;

	// ===========================================================
	// Constructors
	// ===========================================================

	public DownloadRequest(String aUrl, String aFolder, DownloadService aDownloadService)
	{
		super(null, false, true);

		mUrl = aUrl;
		mDestinationFolder = aFolder;

		mDownloadService = aDownloadService;
		// A request loaded from storage has no url yet; its download is checked when it is queued.
		if (mUrl != null)
			verifyRemoteFileAndAvailableDiskSpace(mUrl);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * 
	 * Important to call this before queueing the request to http manager. If preferences is set here, changes to the
	 * state of the download will be saved persistently. So if the application dies, the downloads can be reloaded from
	 * shared preferences on service start up.
	 */
	public void initPreferences(SharedPreferences prefs)
	{
		mPrefs = prefs;
	}

	/**
	 * Returns false after reporting through downloadError when the size is unknown or exceeds free
	 * SD card space; a size already known is reused rather than fetched again. Example: a 50 MB
	 * file with 20 MB free fails with the storage message.
	 */
	public boolean verifyRemoteFileAndAvailableDiskSpace(String aUrl)
	{
		// Get remote file size
		if (mRemoteFileSize <= 0)
		{
			mRemoteFileSize = HttpManager.getRemoteFileSize(aUrl);
		}

		if (mRemoteFileSize <= 0)
		{
			downloadError("Unable to connect to server");
			return false;
		}
		else
		{
			// Validate size & availability of SDCard
			if (mRemoteFileSize > FileUtils.getAvailableSdCardSpace())
			{
				downloadError("Error: Requested file is larger than available storage");
				return false;
			}
		}
		return true;
	}

	/**
	 * The size is fetched again unconditionally, so a value loaded from preferences is replaced
	 * with the server's current size. Returns false when the lookup fails or when openFile moved
	 * the request to error or finished.
	 */
	@Override
	public boolean prepare()
	{
		mRemoteFileSize = HttpManager.getRemoteFileSize(mUrl);

		if (mRemoteFileSize <= 0)
		{
			downloadError("Unable to connect to server");

			return false;
		}
		else
		{
			// Create file container
			openFile(mUrl, mDestinationFolder);

			// openFile sets these states through downloadError or downloadFinished; in either case
			// no bytes remain to request.
			if (mDownloadStatus == DOWNLOAD_ERROR || mDownloadStatus == DOWNLOAD_FINISHED)
			{
				return false;
			}

			// Set resume point
			setRangeHeader(mLocalFileOffset);
		}

		return true;
	}

	/**
	 * The open-ended range asks for everything from offset onward; for example, 300000 bytes on
	 * disk gives bytes=300000-999999999.
	 */
	void setRangeHeader(int offset)
	{
		addRequestHeader("Range", "bytes=" + offset + "-999999999");
	}

	/**
	 * A null folder falls back to videos/. The file name is the url's last path segment, and the
	 * existing file's length becomes the resume offset.
	 */
	void openFile(String aUrl, String aFolder)
	{
		if (aFolder == null)
		{
			mDestinationFolder = "videos/";
		}
		else
		{
			mDestinationFolder = aFolder;
		}

		// Create local file with offset
		try
		{
			File dcFolder = FileUtils.getValidatedSdCardFolder(mDestinationFolder);

			if (dcFolder != null)
			{
				mFileName = getFileNameFromUrl(aUrl);
				mLocalFile = new File(dcFolder, mFileName);
				// length() is 0 for a missing file, so a fresh download starts at offset 0.
				mLocalFileOffset = (int) mLocalFile.length();
				D3Log.d("SRV", "DCVideoRequest:queue: offset=" + mLocalFileOffset);
			}
			else
			{
				downloadError("SD Card File Error");
			}

		}
		catch (Exception e)
		{

			D3Log.d("SRV", "DCVideoRequest:queue->file error");
			downloadError("File Error");
		}

		// This check also runs after a file error, with the offset unchanged. Example: 5000 bytes
		// on disk and a remote size of 5000 sends a forced update and finishes without any
		// request.
		if (mLocalFileOffset >= mRemoteFileSize)
		{
			// Already finished downloading
			updateProgress(aUrl, mLocalFileOffset, mRemoteFileSize, true);
			D3Log.d("SRV", "Already downloaded offset=" + mLocalFileOffset + " filesize=" + mRemoteFileSize);
			downloadFinished();
		}
		else
		{
			if (mLocalFileOffset > 0)
			{
				D3Log.d("SRV", "Resuming stopped download. Remaining bytes:" + (mRemoteFileSize - mLocalFileOffset));
			}
		}
	}

	// Delete file if possible
	public boolean delete()
	{
		// Request stop

		boolean bSuccess = true;

		// Setting CANCELED first ends the read loop in processResponse, which runs only while the
		// status is STARTED, and it suppresses that loop's write-error report.
		mDownloadStatus = DOWNLOAD_CANCELED;

		// The service is told only when the file was removed, and the service's cancelDownload
		// drops its entry only in that case too.
		boolean bFileDeleted = FileUtils.deleteFile(mDestinationFolder, mFileName);

		if (bFileDeleted)
		{
			// Callback
			mDownloadService.onDownloadDeleted(mUrl);
		}
		else
		{
			bSuccess = false;
		}

		return bSuccess;

	}

	@Override
	protected void endingCall(HttpURLConnection conn, String uuid) throws IOException
	{
	}

	@Override
	protected HttpRequestMethod getRequestMethod()
	{
		return HttpRequestMethod.get;
	}

	/**
	 * The stopped callback reaches DownloadService.onDownloadStopped, which runs processQueue for
	 * the next download. A non-null exception also registers the connectivity receiver, so the
	 * queue can be retried when the network changes.
	 */
	@Override
	protected void onStop(Throwable exception, String uuid)
	{
		mDownloadService.releaseWakeLockIfNecessary();
		downloadStopped();
		if (exception != null)
		{
			// connection issue, register for new wifi events
			mDownloadService.registerForNetworkBroadcast();
		}
	}

	@Override
	protected int getTimeout()
	{
		return 0;
	}

	/**
	 * Sends a callback once more than UPDATE_PROGRESS_INTERVAL (102400) bytes have arrived since
	 * the last one, or when forced. Example: with the mark at 200000, a count of 302401 sends and
	 * moves the mark, but 302400 does not.
	 */
	public void updateProgress(String aUrl, int downloaded, int total, boolean bForceUpdate)
	{
		// Unless forced, the first call only records a baseline.
		if (mLastDownloaded == 0)
		{
			mLastDownloaded = downloaded;
		}

		// Only update if downloaded enough data or forced
		if ((downloaded - mLastDownloaded) > UPDATE_PROGRESS_INTERVAL || bForceUpdate)
		{
			mDownloadService.onDownloadUpdate(aUrl, downloaded, total);
			mLastDownloaded = downloaded;
		}
	}

	/**
	 * Called by DownloadService.processQueue right after the request is handed to HttpManager.
	 * processQueue picks only NOT_STARTED entries, so QUEUED keeps this one from being picked
	 * again.
	 */
	public void downloadPlacedInWorkerThreadQueue()
	{
		mDownloadStatus = DOWNLOAD_QUEUED;

		saveToPrefs();
	}

	public void downloadStarted()
	{
		mDownloadStatus = DOWNLOAD_STARTED;
		if (mDownloadService != null) mDownloadService.onDownloadStarted(mUrl);
		saveToPrefs();
	}

	/**
	 * The state is saved before the callback, because onDownloadFinished calls processQueue and
	 * this request must already be FINISHED to be skipped there.
	 */
	public void downloadFinished()
	{
		mDownloadStatus = DOWNLOAD_FINISHED;
		saveToPrefs();
		mDownloadService.onDownloadFinished(mUrl);
	}

	public void downloadStopped()
	{
		mDownloadStatus = DOWNLOAD_STOPPED;
		saveToPrefs();
		mDownloadService.onDownloadStopped(mUrl);
	}

	/**
	 * Repeated errors produce one callback. The guard resets once another state is set, for
	 * example when processQueue turns ERROR back into NOT_STARTED on a network event.
	 */
	public void downloadError(String aErrorMessage)
	{
		// Make sure this is not called more than once in a row
		if (mDownloadStatus != DOWNLOAD_ERROR)
		{
			mDownloadStatus = DOWNLOAD_ERROR;
			saveToPrefs();

			mDownloadService.onDownloadError(mUrl, aErrorMessage);
		}
	}

	@Override
	protected void onError(String uuid)
	{
		downloadError(mErrorString);
	}

	/**
	 * Sets 8 second read and connect timeouts before the base setup runs.
	 */
	public boolean prepareRequest(HttpURLConnection conn, String cookie) throws IOException
	{
		// Configure timeouts
		conn.setReadTimeout(8000); // milliseconds
		conn.setConnectTimeout(8000); // milliseconds
		return super.prepareRequest(conn);
	}

	/**
	 * A duplicate response writes nothing and returns true. Returns false when the file cannot be
	 * opened or an exception escapes the read. Read errors caught inside the loop leave the result
	 * true.
	 */
	@Override
	public synchronized boolean processResponse(HttpURLConnection conn, boolean duplicate) throws IOException
	{
		D3Log.d("SRV", "DCVideoReqeust:processResponse");

		boolean bSuccess = true;

		if (!duplicate)
		{

			// Create file outputstream
			OutputStream os;
			try
			{
				// Append mode keeps the bytes from earlier sessions, which matches the Range
				// offset set in prepare.
				os = new FileOutputStream(mLocalFile, true);
			}
			catch (Exception e)
			{
				D3Log.d("SRV", "DCVideoReqeust: Exception");
				this.setErrorString("File Error");

				return false;
			}

			InputStream is = null;

			try
			{
				super.processResponse(conn, duplicate);

				// Get length
				int length = conn.getContentLength();
				D3Log.d("SRV", "DCVideoReqeust:processResponse: content length=" + length);

				// Get inputStream
				try
				{
					is = conn.getInputStream();
				}
				catch (Exception ioex)
				{
					this.setErrorString("Unable to open input stream");
					downloadError("Unable to open input stream");
					return false;
				}

				D3Log.d("SRV", "DCVideoReqeust:processResponse: got input stream");

				// Start processing stream
				boolean bFirstUpdate = true;
				int total = 0;
				if (length > 0)
				{
					downloadStarted();
					try
					{
						// Exits when the status leaves STARTED, as a delete does, or once length
						// bytes have been read.
						while (mDownloadStatus == DOWNLOAD_STARTED && total < length)
						{
							// Read stream
							int count = is.read(mDownloadStreamBuffer, 0, KILOBYTE);

							// -1 marks the end of the stream before length bytes arrived; the
							// check below treats the shortfall as a stop.
							if (count == -1)
							{
								break;
							}

							// Write out to file
							try
							{
								os.write(mDownloadStreamBuffer, 0, count);
								os.flush();
								total += count;

							}
							catch (Exception e)
							{
								if (mDownloadStatus != DOWNLOAD_CANCELED)
								{
									this.setErrorString("Unable to download content");
									downloadError("Unable to download content");
								}
								break;
							}

							// Callback for updated progress
							if (mDownloadStatus != DOWNLOAD_ERROR)
							{
								// Callback for progress
								updateProgress(mUrl, mLocalFileOffset + total, mRemoteFileSize, bFirstUpdate);

								// After the first update call - always send an update downloaded event
								bFirstUpdate = false;
							}
						}
					}
					catch (Exception ioex)
					{
						// A read failure only records the error string and leaves the status at
						// STARTED, so the check below sees a short total and reports a stop.
						if (mDownloadStatus != DOWNLOAD_CANCELED)
							this.setErrorString("Unable to download content");
					}


					D3Log.d("SRV", "End of download while loop "+total);

				}

				os.flush();

				

				D3Log.d("SRV", " total read "+total);

				// Callback
				if (mDownloadStatus != DOWNLOAD_ERROR)
				{
					// Completion is judged on the total bytes on disk. Example: 300000 already on
					// disk plus 700000 read, with a remote size of 1000000, finishes; 500000 read
					// would stop instead.
					if ((mLocalFileOffset + total) < mRemoteFileSize)
					{
						D3Log.d("SRV", "DCVideoReqeust:processResponse: download stopped");
						downloadStopped();
					}
					else
					{
						D3Log.d("SRV", "DCVideoReqeust:processResponse: download finished");
						downloadFinished();
					}

					// Final progress update, sent after the finished or stopped callback
					updateProgress(mUrl, mLocalFileOffset + total, mRemoteFileSize, true);

				}
			}
			catch (Exception ex)
			{
				D3Log.d("SRV", "Exception DCVideoRequeset :" + ex.toString());
				bSuccess = false;
				// Download errored
				setErrorString("Unable to download content");
				ex.printStackTrace();

			}
			finally
			{
				if (is != null)
				{

					try
					{
						is.close();
					}
					catch (Exception ioex)
					{
					}
				}

				if (os != null)
				{

					try
					{
						os.flush();
						os.close();
					}
					catch (Exception ioex)
					{
					}
				}
			}

		}

		return bSuccess;
	}

	/**
	 * Builds the JSON record that saveToPrefs stores under the url key; returns null if building
	 * fails.
	 */
	String serializeForPersistentStorage()
	{
		String str = null;
		JSONObject json = new JSONObject();
		try
		{

			json.put("url", mUrl);
			json.put("folder", mDestinationFolder);
			json.put("size", mRemoteFileSize);
			// Example: a request saved while STARTED is stored as NOT_STARTED (0), so processQueue
			// picks it up again after a restart.
			if (mDownloadStatus == DOWNLOAD_STARTED || mDownloadStatus == DOWNLOAD_QUEUED)
				// treat these prior downloads as queued, since if a crash happened
				// it's equivalent to a stop or a network loss, in which
				// case it should be put in the queue to be requeued.
				json.put("downloadstatus", DOWNLOAD_NOT_STARTED);
			else
				json.put("downloadstatus", mDownloadStatus);

			str = json.toString();
		}
		catch (Exception e)
		{

		}

		return str;
	}

	/**
	 * Restores the url, folder, size and status, but not mLocalFile or the offset, which prepare
	 * rebuilds through openFile. Fields are set in order, so a failure partway keeps the ones
	 * already read.
	 */
	void deSerializeFromPersistentStorage(String aStr)
	{

		try
		{
			JSONObject json = new JSONObject(aStr);
			mUrl = json.getString("url");
			mFileName = getFileNameFromUrl(mUrl);
			mDestinationFolder = json.getString("folder");
			mRemoteFileSize = json.getInt("size");
			mDownloadStatus = json.getInt("downloadstatus");

			D3Log.d(TAG, "Load from prefs " + mUrl);
			D3Log.d(TAG, "local name = " + mFileName + " folder  " + mDestinationFolder + " status " + mDownloadStatus);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Writes under mUrl with commit, which writes synchronously before returning.
	 */
	void saveToPrefs()
	{
		String val = serializeForPersistentStorage();

		SharedPreferences.Editor editor = null;

		if (mPrefs != null) editor = mPrefs.edit();
		if (editor != null)
		{
			editor.putString(mUrl, val);
			editor.commit();
		}
	}

	/**
	 * A missing key returns the default, which is not valid JSON, so nothing is restored.
	 */
	void loadFromPrefs(String aUrl)
	{
		if (mPrefs != null)
		{
			String val = mPrefs.getString(aUrl, "");
			deSerializeFromPersistentStorage(val);
		}
	}

	/**
	 * Takes the text after the last '/'. A url with no slash is returned whole, since lastIndexOf
	 * gives -1, and a null url yields an empty name.
	 */
	private static String getFileNameFromUrl(String aUrl)
	{
		String filename = "";
		try
		{
			// Get file name from url
			int slashIndex = aUrl.lastIndexOf('/');
			filename = aUrl.substring(slashIndex + 1);
		}
		catch (Exception e)
		{

		}
		return filename;
	}

	// Constants for download status
	static final int DOWNLOAD_NOT_STARTED = 0;
	/**
	 * These values are persisted as "downloadstatus", so renumbering them changes how saved
	 * records are read back.
	 */
	static final int DOWNLOAD_QUEUED = 1;
	static final int DOWNLOAD_STARTED = 2;
	static final int DOWNLOAD_FINISHED = 3;
	static final int DOWNLOAD_CANCELED = 4;
	static final int DOWNLOAD_STOPPED = 5;
	static final int DOWNLOAD_ERROR = 6;

}
