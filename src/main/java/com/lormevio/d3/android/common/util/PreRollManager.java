package com.lormevio.d3.android.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lormevio.d3.android.common.mediaplayer.PlaylistEntry;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.PreRollHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.PreRollCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.drm.DrmManager;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;

/**
 * Fetches the pre-rolls to play before a title and hands them out as playlist entries. The
 * pre-roll list comes from the resource config key {@link #PREROLL_CATALOG_KEY} with the title's
 * alternate id appended. The key {@link #DEFAULT_PREROLL_KEY} names the video that replaces a
 * pre-roll that fails to play.
 */
public class PreRollManager {
	private static final String TAG = PreRollManager.class.getSimpleName();

	public static final String PREROLL_CATALOG_KEY = "preRollCatalogUrl";
	public static final String DEFAULT_PREROLL_KEY = "defaultPreRollVideo";

	/**
	 * Told on the main thread once the pre-rolls are known. A failed or empty pre-roll list is
	 * reported the same way, with an empty playlist, so the title still plays.
	 */
	public interface Listener {
		void prerollsRetrieved();
	}

	private Context mContext;
	private ArrayList<PlaylistEntry> mPlaylist = new ArrayList<PlaylistEntry>();
	private boolean mDefaultPreRollUsed;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public PreRollManager(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the current pre-rolls with those of the given title.
	 */
	public void getPreRollCatalog(String alternateId, final Listener listener) {
		clearPreRolls();

		String catalogUrl = ResourceManager.getResourceString(mContext, PREROLL_CATALOG_KEY);
		if (catalogUrl == null) {
			AppLogger.d(TAG, "No pre-roll catalog configured");
			notifyListener(listener, null);
			return;
		}

		PreRollHttpRequest request = new PreRollHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new PreRollCallback() {
			@Override
			public void onRequestSuccess(ArrayList<String> prerollUrlList, D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode) {
				notifyListener(listener, prerollUrlList);
			}

			@Override
			public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, D3APIError error) {
				AppLogger.d(TAG, "Pre-roll catalog failed " + httpResponseCode);
				notifyListener(listener, null);
			}
		});
		request.retrievePreRolls(catalogUrl + alternateId);
	}

	/**
	 * The request answers on its own thread, so the entries are built and the listener is told
	 * on the main thread.
	 */
	private void notifyListener(final Listener listener, final ArrayList<String> prerollUrls) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (prerollUrls != null) {
					for (String url : prerollUrls) {
						mPlaylist.add(createPreRollEntry(url));
					}
				}
				listener.prerollsRetrieved();
			}
		});
	}

	private PlaylistEntry createPreRollEntry(String url) {
		return new PlaylistEntry(url, null, url, DrmManager.DRMScheme.None, null, 0, 0, true);
	}

	/**
	 * @return the pre-rolls of the last catalog, in play order. Empty when there are none.
	 */
	public ArrayList<PlaylistEntry> getPlaylist() {
		return mPlaylist;
	}

	/**
	 * Handed out once per catalog, so a default pre-roll that fails in turn is not queued again.
	 *
	 * @return the entry for the default pre-roll, or null when none is configured or it was
	 *         already handed out
	 */
	public PlaylistEntry getDefaultPreRoll() {
		if (mDefaultPreRollUsed)
			return null;
		String url = ResourceManager.getPreRollVideo(mContext, DEFAULT_PREROLL_KEY);
		if (url == null)
			return null;
		mDefaultPreRollUsed = true;
		return createPreRollEntry(url);
	}

	/**
	 * @return the name reported for a pre-roll: the file name of its URL without the extension,
	 *         e.g. "preroll1" for ".../media/preroll1.mp4"
	 */
	public String getPreRollNameFromEndpoint(String playbackURL) {
		String name = Uri.parse(playbackURL).getLastPathSegment();
		if (name == null)
			return playbackURL;
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(0, dot) : name;
	}

	public void clearPreRolls() {
		mPlaylist.clear();
		mDefaultPreRollUsed = false;
	}
}
