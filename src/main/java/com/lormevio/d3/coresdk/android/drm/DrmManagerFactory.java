/*
 * Picks a Widevine DRM manager for a piece of content and answers whether the device can use the
 * OS-level or the app-level DRM path. The URL-based lookup chooses a manager type from the file
 * extension. It then delegates to a private lookup that returns that implementation's getInstance
 * result, so callers share one object per type instead of getting a new one. The support checks
 * catch lookup and runtime failures, log them and answer false.
 */
package com.lormevio.d3.coresdk.android.drm;

import android.content.Context;

import com.lormevio.d3.coresdk.android.drm.widevine.NativeWidevineDrmManager;
import com.lormevio.d3.coresdk.android.drm.widevine.StandaloneWidevineDrmManager;
import com.lormevio.d3.coresdk.android.util.D3Log;
import com.lormevio.d3.coresdk.android.util.D3Utils;

public class DrmManagerFactory {
	public static final String TAG = DrmManagerFactory.class.getSimpleName();

	public enum DRMManagerType {
		NATIVE_DRM_MANAGER, STANDALONE_DRM_MANAGER
	}

	/**
	 * A URL ending in .wvm in any letter case, such as "movie.WVM", selects the native manager.
	 * Every other URL, including one with no extension, selects the standalone manager. A null URL
	 * throws NullPointerException from toLowerCase.
	 */
	public static DrmManager getDrmManager(Context aContext, String ContentURL) {
		DRMManagerType theManager=null;

		if(ContentURL.toLowerCase().endsWith(".wvm")){
			theManager=DRMManagerType.NATIVE_DRM_MANAGER;
		}else{
			theManager=DRMManagerType.STANDALONE_DRM_MANAGER;
		}

		D3Log.d(TAG, "Returning DRM Manager " + theManager);
		return getDrmManager(aContext, theManager);
	}

	/**
	 * Any value other than NATIVE_DRM_MANAGER, including null, falls through to the standalone
	 * manager's shared instance.
	 */
	private static DrmManager getDrmManager(Context aContext, DRMManagerType aManagerType) {
		DrmManager theDrmManager;
		if (aManagerType == DRMManagerType.NATIVE_DRM_MANAGER) {
			theDrmManager = NativeWidevineDrmManager.getInstance(aContext);
		} else {
			theDrmManager = StandaloneWidevineDrmManager.getInstance(aContext);
		}
		return theDrmManager;
	}

	/**
	 * Returns false for a null type or a null manager, since instanceof is false for null. Lookup
	 * failures are logged and also give false rather than being thrown.
	 */
	public static boolean isInstanceOf(DrmManager aManager, DRMManagerType aManagerType) {
		boolean isInstanceOf = false;
		try {
			if (aManagerType == DRMManagerType.STANDALONE_DRM_MANAGER) {
				isInstanceOf = aManager instanceof StandaloneWidevineDrmManager;
			} else if (aManagerType==DRMManagerType.NATIVE_DRM_MANAGER){
				// Class.forName throws when the class cannot be found instead of returning null,
				// so it is the ClassNotFoundException handler that leaves the result false.
				if(Class
						.forName("com.lormevio.d3.coresdk.android.drm.widevine.NativeWidevineDrmManager") != null) {
					isInstanceOf = aManager instanceof NativeWidevineDrmManager;
				}
			}
		} catch (ClassNotFoundException ce) {
			D3Log.i(TAG, "isInstanceOf : Unable to instantiate class NativeWidevineDRMManager " + ce);
		} catch (Exception e) {
			D3Log.i(TAG, "isInstanceOf : Generic Exception trying to instantiate class NativeWidevineDRMManager " + e);
		}
		return isInstanceOf;
	}

	/**
	 * Asks the native manager whether the platform DRM framework returns registration info for the
	 * given portal key. Getting that singleton here creates it if needed, which registers it with
	 * the framework as its listener. Any failure yields false.
	 */
	public static boolean deviceSupportsOSDrm(Context aContext, String aDrmPortalKey) {
		boolean isSupportOsDRM = false;
		try {
			if (Class
					.forName("com.lormevio.d3.coresdk.android.drm.widevine.NativeWidevineDrmManager") != null) {
				NativeWidevineDrmManager aNativeWidevineDrmManager = (NativeWidevineDrmManager) getDrmManager(
						aContext, DRMManagerType.NATIVE_DRM_MANAGER);
				if (aNativeWidevineDrmManager != null) {
					isSupportOsDRM = aNativeWidevineDrmManager.isSupportedDevice(aDrmPortalKey);
				}
			}
		} catch (ClassNotFoundException ce) {
			D3Log.i(TAG, "deviceSupportsOSDrm : Unable to instantiate class NativeWidevineDRMManager " + ce);
		} catch (Exception e) {
			D3Log.i(TAG, "deviceSupportsOSDrm : Generic Exception trying to instantiate class NativeWidevineDRMManager " + e);
		}

		return isSupportOsDRM;
	}

	/**
	 * App-level DRM counts as available on any device that is not reported as rooted.
	 */
	public static boolean deviceSupportsAppDrm(Context aContext) {
		return !D3Utils.getInstance().isDeviceRooted();
	}

}
