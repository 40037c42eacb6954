package com.lormevio.d3.coresdk.android.drm;

import java.util.Map;

/**
 * DRM Manager Interface
 */
public interface DrmManager {

	/** Key for setting the DRM library version in the received attributes to the DRM Status Listener **/
	public static final String DRM_LIBRARY_VERSION_KEY = "DRMLibraryVersionKey";

	/** Key for setting the DRM Error in the received attributes to the DRM Status Listener **/
	public static final String DRM_ERROR_KEY = "DRMErrorKey";

	/** Key for setting the License Resolution in the received attributes to the DRM Status Listener **/
	public static final String DRM_LICENSE_RESOLUTION_KEY = "DRMLicesneResolutionKey";

	/** Key for setting the License Start Time in the received attributes to the DRM Status Listener **/
	public static final String DRM_LICENSE_START_TIME_KEY = "DRMLicenseStartTimeKey";

	/** Key for setting the License Available Time in the received attributes to the DRM Status Listener **/
	public static final String DRM_LICENSE_AVAILABLE_TIME_KEY = "DRMLicenseAvailableTimeKey";

	/** Key for setting the License Expiry Time in the received attributes to the DRM Status Listener **/
	public static final String DRM_LICENSE_EXPIRY_TIME_KEY = "DRMLicenseExpiryTimeKey";

	/** Key for setting the License Type in the received attributes to the DRM Status Listener **/
	public static final String DRM_LICENSE_TYPE_KEY = "DRMLicesneTypeKey";

	/** Key for setting the Asset ID in the received attributes to the DRM Status Listener **/
	public static final String DRM_ASSET_ID_KEY = "DRMAssetIdKey";

	/** Key for setting the Asset Path in the received attributes to the DRM Status Listener **/
	public static final String DRM_ASSET_PATH_KEY = "DRMAssetPathKey";

	/** Key for setting whether the asset is encrypted in the received attributes to the DRM Status Listener **/
	public static final String DRM_ENCRYPTED_KEY = "DRMEncyrptedKey";

	/** Key for setting the Asset type  in the received attributes to the DRM Status Listener **/
	public static final String DRM_ASSET_TYPE_KEY = "DRMAssetTypeKey";

	/**
	 * Enum Representing the various DRM Schemes present
	 */
	public static enum DRMScheme {
		/**
		 * None means no DRM. Unsupported covers any other scheme string, as getDRMScheme below
		 * produces.
		 */
		None, Widevine, Unsupported;

		/**
		 * "Widevine" matches in any case, but "None" matches only exactly. Null and "" also give
		 * None, and anything else, such as "none", gives Unsupported.
		 */
		public static DRMScheme getDRMScheme(String aScheme) {
			if ("Widevine".equalsIgnoreCase(aScheme)) {
				return Widevine;
			} else if ("None".equals(aScheme) ||  aScheme==null || "".equalsIgnoreCase(aScheme)) {
				return None;
			} else {
				return Unsupported;
			}
		}
	};

	/**
	 * Enum Representing DRM Managers Supported
	 */
	public static enum DrmManagerType {
		/**
		 * Widevine_Android is what the OS-backed NativeWidevineDrmManager reports from
		 * getManagerType.
		 */
		Widevine_Standalone, Widevine_Android
	};

	/**
	 * Initializing the DRM Manager
	 * @param aDrmServer - The Drm Server
	 * @param aDrmPortalKey - The Drm Portal Key
	 * @param aDrmOptions - Any additional options
	 */
	public void initialize(String aDrmServer, String aDrmPortalKey, Map<String, String> aDrmOptions);

	/**
	 * Register the Asset with Drm Server
	 * @param aAssetId - The Asset ID to be registered
	 */
	public void register(String aAssetId);

	/**
	 * Unregister the asset from Drm Server
	 * @param aAssetId
	 */
	public void unregister(String aAssetId);

	/**
	 * Request the Drm Manager for a license for this asset
	 * @param aAssetId
	 */
	public void requestLicense(String aAssetId);

	/**
	 * Register Listener for DRM status updates. All operations will inform the listener after the operation
	 * @param aDrmStatusListener
	 */
	public void setDrmStatusListener(DrmStatusListener aDrmStatusListener);

	/**
	 * Start Playing the asset
	 * @param aAssetId the assetId to be played
	 * @return the correctly formatted URI for the DRM Manager to play
	 */
	public String play(String aAssetId);

	/**
	 * Stop Playing the asset
	 */
	public void stop();


	/**
	 * Returns the type of Drm Manager
	 * @return the Drm Manager Type
	 */
	public DrmManagerType getManagerType();

	/**
	 * Terminate the  Drm Manager
	 */
	public void terminate();

	/**
	 * Has the DRM Manager been initialized
	 * @return flag indicating initialization has been done or not
	 */
	public boolean isInitialized();

	/**
	 * The version of the DRM Lbirary
	 * @return the version
	 */
	public String getVersion();

	/** The Mime type for the DRM Video content protected by Widevine **/
	public final static String WIDEVINE_MIME_TYPE = "video/wvm";

}
