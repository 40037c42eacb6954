/*
 * Shows a tour screen with a play button and, when the resource manager is enabled, a tour image
 * fetched with Picasso, and reports each view through StarzTourReporting. The play button either
 * hands the tour video to a connected second screen or starts MediaPlayerActivity for a result,
 * and onActivityResult restarts playback when the player asks to switch screens. A separate
 * diagnostics path runs in order: initLogCapture prepares and empties a log directory and installs
 * a process-wide crash handler, then sendReport dumps logcat into a timestamped file on a
 * background task, zips it and hands the zip to an email chooser with device details. logDirectory
 * and logFile are shared across these steps, so initLogCapture must run before the file name is
 * built.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.MediaPlayerActivity;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastTourVideoHandler;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StarzTourViewFragment extends Fragment {

	private static final String DEFAULT_EMAIL = "";
	private View mView;
	private static final String TAG = StarzTourViewFragment.class.getSimpleName();
	private Hashtable<String, String> eventproperties;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Turns off the flag that onCreateView turned on; onViewCreated runs after onCreateView
		// returns, so the flag stays set through inflation and the rest of onCreateView.
		ApplicationHelper.setTextRegularCase(false);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Set before inflate so it is in effect while the layout is built, and cleared again in
		// onViewCreated.
		ApplicationHelper.setTextRegularCase(true);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.starz_tour_view, container, false);
		
		StarzTourReporting.init(TAG, this.getActivity());
		StarzTourReporting.getInstance().reportViewed();
		
			// Playback starts only from this button; launchMediaPlayer chooses between the second
			// screen and the local player.
			mView.findViewById(R.id.btn_play).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							launchMediaPlayer();
						}
					});
		
		//If Mobile Settings is enabled, change the Header Text for the Fragment
		if (Toolkit.getInstance().shouldUseMobileSettings(this.getActivity())) {
			// Under mobile settings the header text is replaced with the tour_header string.
			EllipsizedFontAwareTextView titleTextView = (EllipsizedFontAwareTextView) mView.findViewById(R.id.mobile_settings_title_text);
			titleTextView.setText(TextUtils.getString(titleTextView.getContext(), R.string.tour_header));
		}
		
		if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
			AppLogger.d(TAG, "Setting pnng PNG " + mView.findViewById(R.id.tourpng));
			// The tour_image string resource is used as a key into ResourceManager to get the
			// image URL.
			String url = ResourceManager.getResourceString(getActivity(), 
								TextUtils.getString(getActivity(), R.string.tour_image));
			FragmentActivity activity = getActivity();
			// The image is requested only when online; offline, nothing is loaded into the
			// ImageView and the host may show its connection-lost message instead.
			if(D3Utils.isConnectedToInternet(activity)) {
				Picasso.with(activity).load(url).into((ImageView) mView.findViewById(R.id.tourpng));
			}
			else {
				// instanceof is false for null, so this covers both a detached fragment and a host
				// that is not a BaseActionBarActivity.
				if(activity != null && activity instanceof BaseActionBarActivity) {
					ReportingUtil.leaveBreadcrumb(TAG, "onCreateView - ConnectionLost");
					((BaseActionBarActivity)activity).tryShowConnectionLostMessage();
				}
			}
		}
		
		mView.findViewById(R.id.tour_body_head);
		return mView;
	}

	private void launchMediaPlayer() {
		// With a second screen connected, the video starts there from position 0; otherwise the
		// local player is started for a result so onActivityResult can react when it finishes.
		if (SecondScreenController.getInstance().isConnected()) {
			CastTourVideoHandler.playOnSecondScreen(getActivity(), 0);
		} else {
			Intent mediaPlayer = new Intent(getActivity(), MediaPlayerActivity.class);
			// Static flag set before the start, so MediaPlayerActivity can read it when it starts.
			MediaPlayerActivity.insideApp = true;
			mediaPlayer.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(mediaPlayer, REQUEST_PLAY);
		}
	}

	/**
	 * Request code that onActivityResult matches to recognise results from the local player.
	 */
	private static final int REQUEST_PLAY = 7000;
	/**
	 * Result code that onActivityResult treats as a request to move playback to the second screen.
	 */
	public static final int PLAYBACK_SWITCH_TO_SS = 7600;
	/**
	 * Extra key for the position to resume from on the second screen; a missing value reads as 0.
	 */
	public static final String PLAYBACK_RESUME_FROM = "com.lormevio.d3.android.common.fragment.StarzTourViewFragment.resumeFrom";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Example: result 7600 with an extra of 42000 casts from 42000 if a second screen is still
		// connected; if it is not, the local player starts again with no position passed. Any
		// other request or result goes to the superclass.
		if ((requestCode == REQUEST_PLAY) && (resultCode == PLAYBACK_SWITCH_TO_SS)) {
			if (SecondScreenController.getInstance().isConnected()) {
				CastTourVideoHandler.playOnSecondScreen(getActivity(), data.getIntExtra(PLAYBACK_RESUME_FROM, 0));
			} else {
				launchMediaPlayer();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private File logDirectory;
	private File logFile;

	/**
	 * Builds D3/Diagnostics/logging under external storage, creates it if absent and deletes each
	 * file directly inside it, so every report starts from an empty directory. Any failure,
	 * including listFiles returning null when the directory could not be made, lands in the catch
	 * and shows a toast. The default uncaught exception handler is then replaced for the whole
	 * process.
	 */
	private void initLogCapture() {
		// Set up a logging location for logcat logs
		try {
			// need external storage defined in manifest
			logDirectory = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "D3" + File.separator + "Diagnostics"
					+ File.separator + "logging");
			if (!logDirectory.exists())
				logDirectory.mkdirs();
			// clear out existing logs
			File filesArray[] = logDirectory.listFiles();
			for (File f : filesArray) {
				f.delete();
			}
		} catch (Exception ex) {
			Toast.makeText(getActivity(),
					"Error in creating external logging directory.",
					Toast.LENGTH_LONG).show();
		}

		// Log uncaught exceptions, then exit the process
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// Prints and logs the thread and message, then ends the process with exit status 10;
			// no earlier handler is called.
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				AppLogger
						.e(TAG,
								"Unhandled exception caught in thread : "
										+ thread + ".\nException is  "
										+ ex.getMessage());
				System.exit(10);
			}
		});
	}

	/**
	 * initLogCapture runs first, so logDirectory is set and empty before the path is built. The
	 * name is D3AndroidDiagnostics_ plus year, month, day, 12-hour hour, minute and second, ending
	 * in ".log". If the file cannot be created, a toast is shown and the method returns before
	 * logcat runs; other setup failures show a different toast.
	 */
	private void sendReport() {
		try {
			initLogCapture();
			// create appropriate log file name
			String timeStamp = new SimpleDateFormat("yMMddhhmmss",
					Locale.US).format(new Date());
			String filenameStr = String.format(
					"D3AndroidDiagnostics_%s.log", timeStamp);
			logFile = new File(logDirectory, filenameStr);
			try {
				AppLogger.i(TAG, "File is " + logFile.getAbsolutePath());

				if (!logFile.exists()) {
					logFile.createNewFile();
				}
			} catch (Exception ex) {
				Toast.makeText(getActivity(), "File error " + ex,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// doInBackground runs off the UI thread and onPostExecute on it; both read the logFile
			// field when they run, so a second sendReport before this task ends would point it at
			// the newer file.
			AsyncTask<Void, Void, Integer> logcatProcess = new AsyncTask<Void, Void, Integer>() {

				// Fixed when the task is built: a log file X.log gives X.log.zip in the same
				// directory.
				File zipFile = new File(logDirectory, logFile.getName()
						+ ".zip");

				@Override
				protected Integer doInBackground(Void... params) {
					Process logcat;
					try {
						// -d dumps the current log buffer and exits instead of streaming, -v long
						// picks the long format, and -f writes to the log file; waitFor blocks
						// until logcat exits and returns its exit code, and -1 stands for any
						// exception.
						logcat = Runtime.getRuntime().exec(
								"logcat -d -v long -f "
										+ logFile.getAbsolutePath());
						return logcat.waitFor();
					} catch (Exception e) {
						AppLogger.e(TAG,
								"Exception waiting for logcat ");
					}
					return -1;
				}

				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					AppLogger.i(TAG,
							"Fetch logcat process result is " + result);
					// The exit code is only logged; whether the log file exists decides between
					// zipping and the "Nothing to send" toast.
					if (logFile.exists()) {

						FileInputStream in = null;
						ZipOutputStream out = null;
						try {
							in = new FileInputStream(
									logFile.getAbsolutePath());
							out = new ZipOutputStream(
									new FileOutputStream(zipFile));

							// The zip holds one entry named like the log file, filled in 1024-byte
							// chunks until read reports end of stream.
							out.putNextEntry(new ZipEntry(logFile.getName()));

							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Closing the ZipOutputStream finishes the zip; the .log file is
							// deleted in finally whether or not copying succeeded, so only the zip
							// remains.
							if (out != null) {
								try {
									out.close();
								} catch (Exception e) {
								}
							}
							if (in != null) {
								try {
									in.close();
								} catch (Exception e) {
								}
							}
							logFile.delete();
						}

						// Reached after the finally block both when zipping succeeds and when an
						// exception was caught and printed.
						AppLogger.d(TAG, "Send email intent");
						sendEmail(Uri.parse("file://"
								+ zipFile.getAbsolutePath()));

					} else {
						Toast.makeText(getActivity(),
								"Nothing to send. ", Toast.LENGTH_LONG)
								.show();
					}

				}

			};
			// AsyncTask.execute has to be called on the UI thread, the thread this fragment method
			// runs on.
			logcatProcess.execute();
		} catch (Exception ex) {
			Toast.makeText(getActivity(),
					"Exception when trying to post logs " + ex,
					Toast.LENGTH_LONG).show();
		}
	}

	private void sendEmail(Uri attachmentURI) {

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { DEFAULT_EMAIL });
		i.putExtra(Intent.EXTRA_SUBJECT, "Android Diagnostics : Logs : "
				+ new Date());
		i.putExtra(Intent.EXTRA_TEXT, "logs attached.. " + getDeviceInfo());
		// attach it
		i.putExtra(Intent.EXTRA_STREAM, attachmentURI);
		try {
			AppLogger.d(TAG, "Start email activity");
			startActivity(Intent.createChooser(i, "Send mail..."));

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(),
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Each of the eleven Build values starts with a newline, so the block begins on its own line
	 * after "logs attached.. " and lists one labelled value per line.
	 */
	private String getDeviceInfo() {
		String s1 = "\nMnfctr : " + Build.MANUFACTURER;
		String s2 = "\nBrand  : " + Build.BRAND;
		String s3 = "\nModel  : " + Build.MODEL;
		String s4 = "\nRelease  : " + Build.VERSION.RELEASE;
		String s5 = "\nSDK  : " + Build.VERSION.SDK_INT;
		String deviceInfo = "\nDevice : " + Build.DEVICE;
		String boardInfo = "\nBoard  : " + Build.BOARD;
		String displayInfo = "\nDisplay: " + Build.DISPLAY;
		String fingerPrintInfo = "\nFngrprn: " + Build.FINGERPRINT;
		String productInfo = "\nProduct: " + Build.PRODUCT;
		String fidInfo = "\nId     : " + Build.ID;
		return s1 + s2 + s3 + s4 + s5 + deviceInfo + boardInfo + displayInfo
				+ fingerPrintInfo + productInfo + fidInfo;
	}

}
