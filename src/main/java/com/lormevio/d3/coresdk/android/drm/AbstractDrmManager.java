/*
 * Holds the listener, initialized flag and version string that concrete DRM managers set, and
 * answers the shared listener, initialization and version queries straight from those fields.
 */
package com.lormevio.d3.coresdk.android.drm;

public abstract class AbstractDrmManager implements DrmManager {
	protected DrmStatusListener mDrmStatusListener;
	protected boolean mInitialized;
	protected String mVersion;

	@Override
	public void setDrmStatusListener(DrmStatusListener aDrmStatusListener) {
		mDrmStatusListener = aDrmStatusListener;
	}

	@Override
	public boolean isInitialized() {
		return mInitialized;
	}

	@Override
	public String getVersion() {
		return mVersion;
	}
}
