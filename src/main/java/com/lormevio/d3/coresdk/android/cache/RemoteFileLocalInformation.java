/*
 * Records where a downloaded remote file is kept locally, when it was last accessed and its size,
 * plus in-memory download progress. The JSON constructor and toJSON use the same three keys. The
 * remote URL is not part of the JSON and is passed in separately, and status and progress are not
 * saved.
 */
package com.lormevio.d3.coresdk.android.cache;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFileLocalInformation {

	public enum RemoteFileStatus {
		RemoteFileStatusUnstarted,
		RemoteFileStatusInProgress,
		RemoteFileStatusFailed,
		RemoteFileStatusCancelled,
		RemoteFileStatusCompleted
	};

	public String localURL;
	public String remoteURL;

	public long lastAccessInterval;
	public long size;

	public RemoteFileLocalInformation(String aRemoteURL, String aLocalURL, long lastAccessInterval, long aSize) {
		super();
		this.lastAccessInterval = lastAccessInterval;
		this.localURL = aLocalURL;
		this.remoteURL = aRemoteURL;
		this.size = aSize;
	}

	public RemoteFileLocalInformation(String aRemoteURL, JSONObject jsonObject) throws Exception {
		// Throws JSONException if a key is missing; org.json's getLong also parses the numeric
		// strings that toJSON writes.
		this(aRemoteURL, jsonObject.getString("fileName"), jsonObject.getLong("lastAccessed"), jsonObject.getLong("fileSize"));
	}

	public RemoteFileStatus status = RemoteFileStatus.RemoteFileStatusUnstarted;
	public float percentDownloaded = 0;

	public void markComplete() {
		this.status = RemoteFileStatus.RemoteFileStatusCompleted;
		// Progress runs from 0 to 100, not from 0 to 1.
		this.percentDownloaded = 100f;
	}

	@Override
	public String toString() {
		return remoteURL + " - " + localURL;
	}

	public JSONObject toJSON() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("fileName", String.valueOf(this.localURL));
		jsonObject.put("lastAccessed", String.valueOf(this.lastAccessInterval));
		jsonObject.put("fileSize", String.valueOf(this.size));
		return jsonObject;
	}

}
