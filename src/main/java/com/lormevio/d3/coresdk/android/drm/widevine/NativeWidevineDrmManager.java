/*
 * Adapts the Android DrmManagerClient framework to the SDK's DrmManager contract for Widevine
 * content, with one shared instance handed out by getInstance. initialize stores the server,
 * portal key and extra options, and getDrmInfoRequest copies them into every rights request made
 * by register, unregister and requestLicense. Those calls report synchronous failures to the
 * status listener directly. Asynchronous results arrive through onInfo, onEvent and onError, which
 * the client calls because the constructor registers this object as its listener. Call initialize
 * before the rights operations; terminate clears the stored settings and the flag so that
 * initialize can run again.
 */
package com.lormevio.d3.coresdk.android.drm.widevine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.provider.Settings;

import com.lormevio.d3.coresdk.android.drm.AbstractDrmManager;
import com.lormevio.d3.coresdk.android.drm.DrmManager;
import com.lormevio.d3.coresdk.android.drm.DrmStatusListener.InitializeStatus;
import com.lormevio.d3.coresdk.android.drm.DrmStatusListener.LicenseStatus;
import com.lormevio.d3.coresdk.android.drm.DrmStatusListener.PlayStatus;
import com.lormevio.d3.coresdk.android.drm.DrmStatusListener.RegistrationStatus;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class that implements the Native Widevine Manager. This manager works for
 * Devices that are OS level Supported.
 * 
 * 
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class NativeWidevineDrmManager extends AbstractDrmManager implements DrmManagerClient.OnInfoListener,
		DrmManagerClient.OnEventListener, DrmManagerClient.OnErrorListener {
	/**
	 * Static, so every method uses the client made by the constructor, which the singleton guard
	 * lets run only once while the class stays loaded.
	 */
	private static DrmManagerClient mDrmManager;

	/**
	 * Holds the single instance returned by getInstance; volatile so that reads see a fully
	 * constructed object.
	 */
	private static volatile DrmManager mDrmInstance;

	/**
	 * Set by initialize and set to null by terminate; getDrmInfoRequest reads all three for every
	 * rights request.
	 */
	private String mDrmServer;
	private String mDrmPortalKey;
	private Map<String, String> mDrmOptions;

	private static final String TAG = NativeWidevineDrmManager.class.getSimpleName();

	/**
	 * Get Instance Method
	 */
	public static synchronized DrmManager getInstance(Context aContext) {

		// The method is synchronized on the class and the inner block also locks DrmManager.class,
		// so the instance is created at most once. Later calls ignore aContext and return the
		// first instance.
		if (mDrmInstance == null) {
			synchronized (DrmManager.class) {
				if (mDrmInstance == null) {
					mDrmInstance = new NativeWidevineDrmManager(aContext);
					D3Log.d(TAG, "Created new Instance of Native Widevine Manager   " + mDrmInstance);
				}
			}
		}
		return mDrmInstance;
	}

	/** Constructor */
	private NativeWidevineDrmManager(Context aContext) {
		// Registering for info, event and error callbacks is what routes the framework's
		// asynchronous results into onInfo, onEvent and onError.
		mDrmManager = new DrmManagerClient(aContext);
		mDrmManager.setOnInfoListener(this);
		mDrmManager.setOnEventListener(this);
		mDrmManager.setOnErrorListener(this);

	}

	/**
	 * Helper method to check whether the manager has been properly initilized
	 * or not
	 */
	private void handleInitCheck() {
		// Only logs; callers go on to the rights request even when initialize has not run.
		if (!isInitialized()) {
			D3Log.e(TAG, "Manaer not initilized");
		}
	}

	/**
	 * Initialize the Manager with all the required information for Widevine.
	 * 
	 */
	@Override
	public void initialize(String aDrmServer, String aDrmPortalKey, Map<String, String> aDrmOptions) {
		// A second call while already initialized is silently ignored and the first server, key
		// and options are kept; call terminate first to replace them.
		if (!isInitialized()) {
			// A null or empty server or portal key throws before any field changes, so a failed
			// call leaves the manager uninitialized.
			if (aDrmServer == null || "".equals(aDrmServer)) {
				throw new IllegalArgumentException("drmServer should not be null or empty");
			} else if (aDrmPortalKey == null || "".equals(aDrmPortalKey)) {
				throw new IllegalArgumentException("portalKey should not be null or empty");
			} else {
				mDrmServer = aDrmServer;
				mDrmPortalKey = aDrmPortalKey;
				mDrmOptions = aDrmOptions;
				mVersion = "Widevine DRM plug-in";

				// The listener hears about success before mInitialized is set, so a listener that
				// calls isInitialized from this callback still gets false.
				if (mDrmStatusListener != null) {
					Map<String, String> attributes = new HashMap<String, String>();
					attributes.put(DRM_LIBRARY_VERSION_KEY, mVersion);

					mDrmStatusListener.onInitializeStatusUpdate(InitializeStatus.InitializeStatus_Initialized,
							attributes);
				}

				mInitialized = true;
				D3Log.d(TAG, "Initalized Native Widevine Manager." + "Server: " + mDrmServer + " Portal Key: "
						+ mDrmPortalKey);

			}
		}
	}

	/**
	 * Check whether the device is supported by checking whether the DrmInfo is
	 * available or not.
	 * 
	 * @return true if supported, false otherwise
	 */
	public boolean isSupportedDevice(String aDrmPortalKey) {
		// Builds a request from the given key alone, independent of initialize, and treats any
		// non-null DrmInfo from the framework as proof of support.
		return mDrmManager.acquireDrmInfo(getRegistrationDrmInfoRequest(aDrmPortalKey)) != null;
	}

	/**
	 * Register the Asset with the Widevine server
	 * 
	 */
	@Override
	public void register(String aAssetId) {
		handleInitCheck();
		// A result of 0 is only logged. The listener's Registered update comes later from onInfo,
		// when TYPE_RIGHTS_INSTALLED arrives.
		int result = mDrmManager.acquireRights(getDrmInfoRequest(aAssetId));

		if (result == 0) {
			D3Log.d(TAG, "Acquiring rights for " + aAssetId);
		} else {
			// we got some error
			D3Log.e(TAG, "Failed to acquire rights for " + aAssetId + " Unknown Error");
			// This synchronous failure is reported with null attributes, unlike the onError
			// failures, which carry a WVErrorKey message.
			if (mDrmStatusListener != null) {
				mDrmStatusListener.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Failed, null);
			}
		}
	}

	/**
	 * Unregister the asset.
	 * 
	 * @param aAssetId
	 * 
	 */
	@Override
	public void unregister(String aAssetId) {
		handleInitCheck();
		// The returned DrmInfo is discarded; the call hands the server, key and options to the
		// framework before removeRights.
		mDrmManager.acquireDrmInfo(getDrmInfoRequest(aAssetId));

		// The asset id is passed as the content path. On success the Unregistered update comes
		// from onInfo on a rights-removed event; a non-zero result reports
		// RegistrationStatus_Failed at once.
		int result = mDrmManager.removeRights(aAssetId);

		if (result == 0) {
			D3Log.d(TAG, "Removing rights for " + aAssetId);
		} else {
			// we got some error
			D3Log.e(TAG, "Failed to remove rights for " + aAssetId + " Unknown Error");
			if (mDrmStatusListener != null) {
				mDrmStatusListener.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Failed, null);
			}
		}
	}

	@Override
	public void requestLicense(String aAssetId) {
		handleInitCheck();
		mDrmManager.acquireDrmInfo(getDrmInfoRequest(aAssetId));
		// Reads the constraints the framework holds for playing the asset; the result is inspected
		// only when a listener is set.
		ContentValues values = mDrmManager.getConstraints(aAssetId, DrmStore.Action.PLAY);

		// return values can be null
		if (values != null) {
			if (mDrmStatusListener != null) {
				Map<String, String> attributes = new HashMap<String, String>();

				// Any last-error value other than "ok" makes the result LicenseStatus_Failed,
				// carrying only that value under DRM_ERROR_KEY. A missing key or "ok" goes on to
				// the success path.
				if (values.getAsString("WVLastErrorKey") != null
						&& !values.getAsString("WVLastErrorKey").equals("ok")) {
					attributes.put(DRM_ERROR_KEY,
							values.getAsString("WVLastErrorKey"));
					mDrmStatusListener.onLicenseStatusUpdate(LicenseStatus.LicenseStatus_Failed, attributes);

				} else {

					// Each license field is copied only when present, so the Received attributes
					// can hold anywhere from none to all five keys. For example, a
					// WVLicensedResolutionKey of 2 becomes "HD or SD content".
					if (values.getAsInteger("WVLicensedResolutionKey") != null) {
						attributes.put(DRM_LICENSE_RESOLUTION_KEY, licenseResolution(values
								.getAsInteger("WVLicensedResolutionKey")));
					}

					// Presence is tested as an integer but the value is stored as a string, so the
					// listener gets the number as text.
					if (values.getAsInteger("license_start_time") != null) {
						attributes.put(DRM_LICENSE_START_TIME_KEY,
								values.getAsString("license_start_time"));
					}

					if (values.getAsInteger("license_available_time") != null) {
						attributes.put(DRM_LICENSE_AVAILABLE_TIME_KEY,
								values.getAsString("license_available_time"));
					}

					if (values.getAsInteger("license_expiry_time") != null) {
						attributes.put(DRM_LICENSE_EXPIRY_TIME_KEY,
								values.getAsString("license_expiry_time"));
					}

					if (values.getAsInteger("WVLicenseTypeKey") != null) {
						attributes.put(DRM_LICENSE_TYPE_KEY,
								licenseType(values.getAsInteger("WVLicenseTypeKey")));
					}

					mDrmStatusListener.onLicenseStatusUpdate(LicenseStatus.LicenseStatus_Received, attributes);
				}
			}

		} else {
			// Null constraints only log a warning, and the listener gets no license update.
			D3Log.w(TAG, "WARN!! requestLicense had return values as null for asset " + aAssetId);
		}
	}

	/**
	 * Return the assetid as is, no special case.
	 * 
	 */
	@Override
	public String play(String aAssetId) {
		D3Log.d(TAG, "Playing asset " + aAssetId);

		// No DRM work happens here: the listener is told Playing and the asset id comes back
		// unchanged as the URI to play.
		if (mDrmStatusListener != null) {
			mDrmStatusListener.onPlaybackStatusUpdate(PlayStatus.PlayStatus_Playing, null);
		}

		return aAssetId;
	}

	@Override
	public void stop() {
		// nothing to be done here since this is mainly from android. Just pass
		// on the fact that the
		// stop happened to the caller.
		if (mDrmStatusListener != null) {
			mDrmStatusListener.onPlaybackStatusUpdate(PlayStatus.PlayStatus_Stopped, null);
		}
	}

	/**
	 * Terminate the manager. After this the manager needs to be reinitialized
	 * before it can be used again.
	 * 
	 */
	@Override
	public void terminate() {
		// mVersion and the listener are kept, and the framework client stays registered, so
		// calling initialize again is all that is needed before reuse.
		mInitialized = false;
		mDrmServer = null;
		mDrmPortalKey = null;
		mDrmOptions = null;
		D3Log.d(TAG, "Terminated Native Widevine Manager");

		if (mDrmStatusListener != null) {
			mDrmStatusListener.onInitializeStatusUpdate(InitializeStatus.InitializeStatus_Terminated, null);
		}
	}

	@Override
	public DrmManagerType getManagerType() {
		return DrmManagerType.Widevine_Android;
	}

	// ################################################ Native Manager methods
	// && listeners

	@Override
	public void onError(DrmManagerClient drmManagerClient, DrmErrorEvent drmErrorEvent) {
		Map<String, String> attributes;
		// Registration and rights failures (process info, acquire info, install, renewal) go to
		// onRegistrationStatusUpdate with a WVErrorKey message. Out-of-memory and no-connection go
		// to onInitializeStatusUpdate as Failed, with an added CUSTOM_WV_ERROR code. The other
		// listed types are only logged, and unknown types are ignored.
		switch (drmErrorEvent.getType()) {
		case DrmErrorEvent.TYPE_ALL_RIGHTS_REMOVED:
			D3Log.e(TAG, "Error Event - Remove All Rights failed");
			break;
		case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
			D3Log.e(TAG, "Error Event - Failed to process DrmInfo");
			if (mDrmStatusListener != null) {
				attributes = new HashMap<String, String>();
				attributes.put("WVErrorKey", "Failed to process DrmInfo");
				mDrmStatusListener.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Failed,
						attributes);
			}
			break;
		case DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED:
			D3Log.e(TAG, "Error Event - Failed to acquire DrmInfo");
			if (mDrmStatusListener != null) {
				attributes = new HashMap<String, String>();
				attributes.put("WVErrorKey", "Failed to acquire DrmInfo");
				mDrmStatusListener.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Failed,
						attributes);
			}
			break;
		case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
			D3Log.e(TAG, "Error Event - Failed to remove all the rights objects associated with all DRM schemes");
			break;
		case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
			D3Log.e(TAG, "Error Event - Something went wrong installing the rights");
			if (mDrmStatusListener != null) {
				attributes = new HashMap<String, String>();
				attributes.put("WVErrorKey",
						"Something went wrong installing the rights");
				mDrmStatusListener.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Failed,
						attributes);
			}
			break;
		case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
			D3Log.e(TAG, "Error Event - The server rejected the renewal of rights");
			if (mDrmStatusListener != null) {
				attributes = new HashMap<String, String>();
				attributes.put("WVErrorKey",
						"The server rejected the renewal of rights");
				mDrmStatusListener.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Failed,
						attributes);
			}
			break;
		case DrmErrorEvent.TYPE_NOT_SUPPORTED:
			D3Log.e(TAG, "Error Event - Response from the server cannot be handled by the DRM plug-in (agent)");
			break;
		case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
			D3Log.e(TAG, "Error Event - Memory allocation failed during renewal");
			if (mDrmStatusListener != null) {
				attributes = new HashMap<String, String>();
				attributes.put("WVErrorKey", "Memory allocation failed during renewal");
				// The code is sent as its decimal string, for example "2027", so listeners must
				// compare strings.
				attributes.put("CUSTOM_WV_ERROR",
						String.valueOf(2027));
				mDrmStatusListener.onInitializeStatusUpdate(InitializeStatus.InitializeStatus_Failed, attributes);
			}
			break;
		case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
			D3Log.e(TAG, "Error Event - An Internet connection is not available and no attempt can be made to renew rights");
			if (mDrmStatusListener != null) {
				attributes = new HashMap<String, String>();
				attributes.put("WVErrorKey",
						"An Internet connection is not available and no attempt can be made to renew rights");
				attributes.put("CUSTOM_WV_ERROR",
						String.valueOf(2026));
				mDrmStatusListener.onInitializeStatusUpdate(InitializeStatus.InitializeStatus_Failed, attributes);
			}
			break;
		default:
			// unknown type
			break;
		}
	}

	@Override
	public void onEvent(DrmManagerClient drmManagerClient, DrmEvent drmEvent) {
		// Only logs; no event here triggers a listener update.
		switch (drmEvent.getType()) {
		case DrmEvent.TYPE_ALL_RIGHTS_REMOVED:
			D3Log.d(TAG, "Event - Removed All Rights");
			break;
		case DrmEvent.TYPE_DRM_INFO_PROCESSED:
			D3Log.d(TAG, "Event - DRM Info Processed");
			break;
		default:
			// unknown event
			break;
		}
	}

	@Override
	public void onInfo(DrmManagerClient drmManagerClient, DrmInfoEvent drmInfoEvent) {
		D3Log.i(TAG, "Thread " + Thread.currentThread());
		// Both rights-removal types report Unregistered and then License Removed, in that order.
		// RIGHTS_INSTALLED is the only info event that reports Registered.
		switch (drmInfoEvent.getType()) {
		case DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED:
			D3Log.d(TAG, "Info Event - The registration has already been done for the given account ");
			break;
		case DrmInfoEvent.TYPE_ALL_RIGHTS_REMOVED:
			D3Log.d(TAG, "Info Event - Removed All Rights");
			if (mDrmStatusListener != null) {
				mDrmStatusListener.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Unregistered,
						null);
			}
			if (mDrmStatusListener != null) {
				mDrmStatusListener.onLicenseStatusUpdate(LicenseStatus.LicenseStatus_Removed, null);
			}
			break;
		case DrmInfoEvent.TYPE_REMOVE_RIGHTS:
			D3Log.d(TAG, "Info Event - The rights need to be removed completely");
			break;
		case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
			D3Log.d(TAG, "Info Event - The rights have been successfully downloaded and installed");
			if (mDrmStatusListener != null) {
				mDrmStatusListener.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Registered, null);
			}
			break;
		case DrmInfoEvent.TYPE_RIGHTS_REMOVED:
			D3Log.d(TAG, "Info Event - The rights have been removed");
			if (mDrmStatusListener != null) {
				mDrmStatusListener
						.onRegistrationStatusUpdate(RegistrationStatus.RegistrationStatus_Unregistered, null);
			}
			if (mDrmStatusListener != null) {
				mDrmStatusListener.onLicenseStatusUpdate(LicenseStatus.LicenseStatus_Removed, null);
			}
			break;
		case DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS:
			D3Log.d(TAG, "Info Event - The rights object is being delivered to the device");
			break;
		case DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT:
			D3Log.d(TAG, "Info Event - The registration has already been done by another account ID");
			break;
		case DrmEvent.TYPE_DRM_INFO_PROCESSED:
			D3Log.d(TAG, "Info Event - DRM Info Processed");
			break;
		default:
			// Unknown event type
			break;
		}
	}

	/**
	 * Gets the DrmInfoRequest which holds information required by register,
	 * unregister and acquiring license.
	 * 
	 * @param aAssertId
	 *            The Asset id to be acquired/registered/unregistered
	 * @return the rights acquisition request
	 */
	private DrmInfoRequest getDrmInfoRequest(String aAssertId) {

		// Every rights operation sends the same fields: server, asset URI, device id key and
		// portal key, followed by the options map.
		DrmInfoRequest rightsAcquisitionInfo = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
				DrmManager.WIDEVINE_MIME_TYPE);
		rightsAcquisitionInfo.put("WVDRMServerKey", mDrmServer);
		rightsAcquisitionInfo.put("WVAssetURIKey", aAssertId);
		rightsAcquisitionInfo.put("WVDeviceIDKey", Settings.Secure.ANDROID_ID);
		rightsAcquisitionInfo.put("WVPortalKey", mDrmPortalKey);

		// Options are added after the fixed keys, so an option named WVDRMServerKey replaces the
		// stored server in this request; null options add nothing.
		if (mDrmOptions != null) {
			Set<Map.Entry<String, String>> theEntrySet = mDrmOptions.entrySet();
			for (Map.Entry<String, String> aEntry : theEntrySet) {
				rightsAcquisitionInfo.put(aEntry.getKey(), aEntry.getValue());
			}
		}
		return rightsAcquisitionInfo;
	}

	/**
	 * Builds the registration request used to test if a device is a widevine
	 * supported device.
	 * 
	 * @param aDrmPortalKey
	 *            The portal key to be used for testing the support.
	 * @return the registration request
	 */
	private DrmInfoRequest getRegistrationDrmInfoRequest(String aDrmPortalKey) {
		D3Log.i(TAG, "getRegistrationDrmInfoReqeust called ");
		// Carries only the portal key, so isSupportedDevice works before initialize or after
		// terminate.
		DrmInfoRequest rightsAcquisitionInfo = new DrmInfoRequest(DrmInfoRequest.TYPE_REGISTRATION_INFO,
				DrmManager.WIDEVINE_MIME_TYPE);
		rightsAcquisitionInfo.put("WVPortalKey", aDrmPortalKey);
		return rightsAcquisitionInfo;
	}

	/**
	 * Turns the framework's numeric license type into text: 1 is Streaming, 2 is Offline, 3 is
	 * Both and anything else is Unknown.
	 */
	private String licenseType(int aLicenseType) {
		String aLicenseTypeString = "Unknown";
		switch (aLicenseType) {
		case 1:
			aLicenseTypeString = "Streaming";
			break;
		case 2:
			aLicenseTypeString = "Offline";
			break;
		case 3:
			aLicenseTypeString = "Both";
			break;
		default:
			aLicenseTypeString = "Unknown";
		}
		return aLicenseTypeString;
	}

	/**
	 * 1 gives "SD only" and 2 gives "HD or SD content"; any other code, including 0, gives
	 * Unknown.
	 */
	private String licenseResolution(int aLicenseResolution) {
		String aLicenseResolutionString = "Unknown";
		switch (aLicenseResolution) {
		case 1:
			aLicenseResolutionString = "SD only";
			break;
		case 2:
			aLicenseResolutionString = "HD or SD content";
			break;
		default:
			aLicenseResolutionString = "Unknown";
		}
		return aLicenseResolutionString;
	}
}
