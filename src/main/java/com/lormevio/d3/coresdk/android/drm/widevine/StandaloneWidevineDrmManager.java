/*
 * Connects the WVPlayback DRM library to the DrmManager interface through a single shared
 * instance. initialize fills the settings map held by WVAPIProvider, lays caller options over the
 * defaults, and starts WVPlayback with this object as its event listener. register, unregister,
 * requestLicense, stop and terminate forward to that same shared WVPlayback only while
 * isInitialized() is true. play does the same, but returns the path unchanged when not
 * initialized. Outcomes arrive in onEvent, which updates mInitialized and isDRMPlaying and turns
 * each WVEvent into a DrmStatusListener callback with string attribute maps. stop and onEvent
 * share isDRMPlaying to decide which of them reports the stopped state; the static helpers turn
 * event attributes and WVStatus values into log text and listener attributes.
 */
package com.lormevio.d3.coresdk.android.drm.widevine;

import android.content.Context;

import com.lormevio.d3.coresdk.android.drm.AbstractDrmManager;
import com.lormevio.d3.coresdk.android.drm.DrmManager;
import com.lormevio.d3.coresdk.android.drm.DrmStatusListener;
import com.lormevio.d3.coresdk.android.util.D3Log;
import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVEventListener;
import com.ralrivel.drmapi.android.WVPlayback;
import com.ralrivel.drmapi.android.WVStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StandaloneWidevineDrmManager extends AbstractDrmManager implements WVEventListener {

    private static final String TAG = StandaloneWidevineDrmManager.class.getSimpleName();

    /**
     * These attribute keys are used both to read WVPlayback event maps (in onEvent and
     * createLicenseAttributeMap) and to label log lines in eventToString.
     */
    private static final String WV_DRM_LICENSE_DURATION_REMAINING_KEY = "WVLicenseDurationRemainingKey";
    private static final String WV_DRM_PURCHASE_DURATION_REMAINING_KEY = "WVPurchaseDurationRemainingKey";
    private static final String WV_DRM_VERSION_KEY = "WVVersionKey";

    // private
    private static volatile DrmManager mDrmInstance = null;
    /**
     * This is the Context passed to the first getInstance call; contexts from later calls are
     * dropped. It goes to WVPlayback.initialize, and it is also used to locate the asset database
     * when no "WVAssetDBPathKey" setting is present.
     */
    private Context mContext;
    /**
     * Holds the status returned by the last initialize call, or null if that call threw. The
     * LicenseRequestFailed branch of onEvent also overwrites it with the event's status.
     */
    private WVStatus wvStatus;
    /**
     * Set to true by the Playing event and to false by the Stopped event. stop() reads it to
     * decide whether a Stopped event is still to come.
     */
    private boolean isDRMPlaying;

    // public
    public synchronized static DrmManager getInstance(Context context) {
        // Only the first call builds the manager, so every later caller gets the same object no
        // matter which Context it passes.
        if (mDrmInstance == null) {
            synchronized (DrmManager.class) {
                if (mDrmInstance == null) {
                    mDrmInstance = new StandaloneWidevineDrmManager(context);
                }
            }
        }
        return mDrmInstance;
    }

    /**
     * Private, so getInstance is the only way to create an instance, and mDrmInstance is always
     * this object.
     */
    private StandaloneWidevineDrmManager(Context context) {
        mContext = context;
    }

    /**
     * Both drmServer and portalKey must be non-empty, or IllegalArgumentException is thrown before
     * any setting is touched. The result is reported to the listener either here
     * (already-initialized or thrown cases) or later from onEvent.
     */
    public void initialize(String drmServer, String portalKey, Map<String, String> drmOptions) {
        if (drmServer == null || "".equals(drmServer)) {
            throw new IllegalArgumentException("drmServer should not be null or empty");
        }

        if (portalKey == null || "".equals(portalKey)) {
            throw new IllegalArgumentException("portalKey should not be null or empty");
        }

        // The settings map is shared through WVAPIProvider and survives between calls. Keys set by
        // an earlier initialize, including old drmOptions, stay in it unless overwritten here or
        // until WVAPIProvider.terminate drops the map.
        HashMap<String, Object> settings = WVAPIProvider.getSettings();
        settings.put("WVDRMServer", drmServer);
        settings.put("WVAssetRootKey", "");
        settings.put("WVPortalKey", portalKey);
        settings.put("WVCAUserDataKey", "additionaldata");
        settings.put("WVLicenseTypeKey", 3);

        // Caller options are written after the defaults, so they win on a clash. For example,
        // drmOptions {"WVLicenseTypeKey" -> "1"} replaces the Integer default with the String "1".
        if(drmOptions != null) {
            Set<Map.Entry<String, String>> options = drmOptions.entrySet();
            Iterator<Map.Entry<String, String>> i = options.iterator();
            while(i.hasNext()) {
                Map.Entry<String, String> entry = i.next();
                settings.put(entry.getKey(), entry.getValue());
            }
        }

        // This is the same WVPlayback object that every other method here gets from WVAPIProvider.
        WVPlayback playbackDRM = WVAPIProvider.getPlayback();
        D3Log.d(TAG, "Initializaing Standalone Widevine Manager ...");
        try {
            // If this throws, the exception is logged, wvStatus is cleared and the listener is
            // told of the failure. The final else branch then logs the failure.
            wvStatus = playbackDRM.initialize(mContext, settings, this);
        } catch (Exception e) {
            wvStatus = null;
            D3Log.e(TAG, "Failed to initalize Standalone Widevine Manager. " + e.getMessage());
            if (mDrmStatusListener != null) {
                mDrmStatusListener.onInitializeStatusUpdate(
                        DrmStatusListener.InitializeStatus.InitializeStatus_Failed, null);
            }
        }
        D3Log.i(TAG, "Status is " + wvStatus);
        // When WVPlayback says it is already initialized, this method decides the outcome itself
        // from queryAssetsStatus. NotInitialized reports failure to the listener; any other asset
        // status marks this manager initialized and reports success along with the library
        // version.
        if (wvStatus != null && WVStatus.AlreadyInitialized.equals(wvStatus)) {
            WVStatus assetsStatus = playbackDRM.queryAssetsStatus();

            if (assetsStatus == WVStatus.NotInitialized) {
                if (mDrmStatusListener != null) {
                    mDrmStatusListener.onInitializeStatusUpdate(
                            DrmStatusListener.InitializeStatus.InitializeStatus_Failed, null);
                }
            } else {
                mInitialized = true;
                HashMap<String, String> attributes = new HashMap<String, String>();
                // mDrmInstance is this object here, because only getInstance can construct the
                // class.
                attributes.put("DRMLibraryVersionKey", mDrmInstance.getVersion());
                if (mDrmStatusListener != null) {
                    mDrmStatusListener.onInitializeStatusUpdate(
                            DrmStatusListener.InitializeStatus.InitializeStatus_Initialized,
                            attributes);
                }
            }

        } else if (wvStatus != null && WVStatus.OK.equals(wvStatus)) {
            // OK leaves mInitialized false here. onEvent's Initialized branch sets it and notifies
            // the listener, and its InitializeFailed branch reports the failure.
            D3Log.d(TAG, "Initalized Standalone Widevine Manager");
        } else {
            // A null status (after an exception) logs as "WVStatus is null!". Any other status,
            // such as MandatorySettingAbsent, is only logged, with no listener callback from this
            // branch.
            D3Log.e(TAG, "Failed to initalize Standalone Widevine Manager. Status = "
                    + wvStatusToString(wvStatus));
        }
    }

    /**
     * While not initialized this does nothing at all, so even a null or empty path is accepted
     * without an exception. Once initialized, the path is checked and onEvent's Registered branch
     * reports the result.
     */
    public void register(String assetPath) {

        if (isInitialized()) {
            if (assetPath == null || "".equals(assetPath)) {
                throw new IllegalArgumentException("assetPath should not be null or empty");
            }

            D3Log.d(TAG, "Prepare Requesting Registration....");
            WVPlayback playbackDRM = WVAPIProvider.getPlayback();
            playbackDRM.registerAsset(assetPath);
            D3Log.d(TAG, "Requesting Registration....");
        }
    }

    /**
     * Follows the same order as register. onEvent's Unregistered branch reports both
     * unregistration and license removal.
     */
    public void unregister(String assetPath) {

        if (isInitialized()) {
            if (assetPath == null || "".equals(assetPath)) {
                throw new IllegalArgumentException("assetPath should not be null or empty");
            }

            D3Log.d(TAG, "Prepare Requesting Un-Registration....");
            WVPlayback playbackDRM = WVAPIProvider.getPlayback();
            playbackDRM.unregisterAsset(assetPath);
            D3Log.d(TAG, "Requesting Un-Registration....");
        }
    }

    /**
     * Follows the same guard order as register. The outcome reaches the listener through onEvent's
     * LicenseReceived or LicenseRequestFailed branch.
     */
    public void requestLicense(String assetPath) {

        if (isInitialized()) {
            if (assetPath == null || "".equals(assetPath)) {
                throw new IllegalArgumentException("assetPath should not be null or empty");
            }

            D3Log.d(TAG, "Prepare Requesting License....");

            WVPlayback playbackDRM = WVAPIProvider.getPlayback();
            playbackDRM.requestLicense(assetPath);

            D3Log.d(TAG, "Requesting License....");
        }
    }

    /**
     * Unlike register, the path is checked before the initialization guard, so a null or empty
     * path always throws. It returns the local URI from WVPlayback, or null if WVPlayback gives
     * none. When not initialized it returns the input, so play("movie.wvm") returns "movie.wvm".
     */
    public String play(String assetPath) {

        if (assetPath == null || "".equals(assetPath)) {
            throw new IllegalArgumentException("assetPath should not be null or empty");
        }

        String rtn = assetPath;

        // call play to get back local url uri
        if (isInitialized()) {
            D3Log.d(TAG, "Call WV Play");
            // trigger play
            rtn = WVAPIProvider.getPlayback().play(assetPath);

            if (rtn != null) {
                D3Log.d(TAG, "WV Play Success");

                D3Log.d(TAG, "localUri = " + rtn);
            } else {
                D3Log.d(TAG, "Unable to obtain localUri from WV");
            }
        }

        return rtn;
    }

    /**
     * The stopped state must reach the listener exactly once, either from here or from onEvent's
     * Stopped branch.
     */
    public void stop() {
        if (isInitialized()) {
            D3Log.d(TAG, "Call WV Stop");
            // Only the combination of an OK result with isDRMPlaying false makes stop notify the
            // listener itself, with an empty map. A non-OK result, or a playback still marked as
            // playing, leaves the report to onEvent.
            WVStatus result = WVAPIProvider.getPlayback().stop();
            D3Log.i(TAG, "isDRMPlaying = " + isDRMPlaying);
            if (result == WVStatus.OK && !isDRMPlaying) {
                if (mDrmStatusListener != null) {// stop was called and the DRMManager already
                                                 // stopped.
                    // In this case the DRMManager will not send us a stop event, therefore we
                    // ourselves send the stop event to the Application
                    D3Log.i(TAG,
                            "Stop was called and DRM was stopped already. Firing the playbackStatus callback");
                    mDrmStatusListener.onPlaybackStatusUpdate(
                            DrmStatusListener.PlayStatus.PlayStatus_Stopped,
                            new HashMap<String, String>());
                }
            } else {
                D3Log.i(TAG, "Stop was called and returned with status " + result
                        + ". DRMManager should fire the stop event anytime now.");
            }

        }
    }

    /**
     * This calls WVPlayback.terminate directly, not WVAPIProvider.terminate, so the shared
     * playback object and settings map are kept. mInitialized is cleared later by onEvent's
     * Terminated branch.
     */
    public void terminate() {
        if (isInitialized()) {
            D3Log.d(TAG, "Call WV Terminate");
            WVAPIProvider.getPlayback().terminate();
        }
    }

    /**
     * WVPlayback calls this because initialize registered this object as its listener. Every event
     * is logged first. Events without a case here (NullEvent, QueryStatus, EndOfList, SecureStore)
     * are only logged, and every event gets WVStatus.OK back.
     */
    public WVStatus onEvent(WVEvent eventType, HashMap<String, Object> eventAttributes) {

        logEvent(eventType, eventAttributes);

        // The PlayFailed and Stopped branches pass this map to the listener. Stopped sends it
        // empty unless it carries an error.
        Map<String, String> attributes = new HashMap<String, String>();

        switch (eventType) {
            case PlayFailed:
                if (eventAttributes.containsKey("WVErrorKey")) {
                    attributes.put("WVErrorKey",
                            (String) eventAttributes.get("WVErrorKey"));
                }

                if (mDrmStatusListener != null) {
                    // CUSTOM_WV_ERROR is added only when a listener exists. It holds "2026" for
                    // the three connection statuses and "0" for anything else.
                    attributes.put("CUSTOM_WV_ERROR",
                            String.valueOf(getCustomErrorCode(eventAttributes)));
                    mDrmStatusListener
                            .onPlaybackStatusUpdate(
                                    DrmStatusListener.PlayStatus.PlayStatus_Failed,
                                    attributes);
                }

                break;
            // If no version attribute arrives, mVersion keeps its earlier value and the listener
            // gets an empty map, but initialization is still reported as successful.
            case Initialized: {
                Object versionValue = eventAttributes.get(WV_DRM_VERSION_KEY);
                Map<String, String> initAttributes = new HashMap<String, String>();
                if (versionValue != null) {
                    mVersion = versionValue.toString();
                    initAttributes.put("DRMLibraryVersionKey", mVersion);
                }

                mInitialized = true;
                if (mDrmStatusListener != null) {
                    mDrmStatusListener
                            .onInitializeStatusUpdate(
                                    DrmStatusListener.InitializeStatus.InitializeStatus_Initialized,
                                    initAttributes);
                }
                break;

            }
            // This is the only branch that returns directly, and it returns the same OK value as
            // the others.
            case InitializeFailed:
                mInitialized = false;

                attributes = new HashMap<String, String>();
                if (eventAttributes.containsKey("WVErrorKey")) {
                    attributes.put("WVErrorKey",
                            (String) eventAttributes.get("WVErrorKey"));
                }
                if (eventAttributes.containsKey("WVStatusKey")) {
                    attributes.put("DRMErrorKey",
                            wvStatusToString((WVStatus) eventAttributes.get("WVStatusKey")));
                    // An AssetDBWasCorrupted status deletes the asset database. It uses the
                    // "WVAssetDBPathKey" setting when that is non-empty; initialize writes that
                    // key only if drmOptions supplies it. Otherwise it uses the location derived
                    // from mContext. The outcome of the deletion is only logged, and the listener
                    // is still told of the failure.
                    if ((WVStatus) eventAttributes.get("WVStatusKey") == WVStatus.AssetDBWasCorrupted) {
                        String WVAssetDBPath = (String) WVAPIProvider.getSettings().get(
                                "WVAssetDBPathKey");
                        D3Log.d(TAG, "WVAssetDBPath: " + WVAssetDBPath);
                        if (WVAssetDBPath != null && !"".equalsIgnoreCase(WVAssetDBPath)) {
                            D3Log.d(TAG, "Deleting Asset DB (Using WVAssetDBPath): "
                                    + (WVPlayback.deleteAssetDB(WVAssetDBPath) == WVStatus.OK ? "Success"
                                            : "Failure"));
                        } else {
                            D3Log.d(TAG, "Deleting Asset DB (Using mContext): "
                                    + (WVPlayback.deleteAssetDB(mContext) == WVStatus.OK ? "Success"
                                            : "Failure"));
                        }
                    }
                }

                if (mDrmStatusListener != null) {
                    attributes.put("CUSTOM_WV_ERROR",
                            String.valueOf(getCustomErrorCode(eventAttributes)));
                    mDrmStatusListener
                            .onInitializeStatusUpdate(
                                    DrmStatusListener.InitializeStatus.InitializeStatus_Failed,
                                    attributes);
                }

                return WVStatus.OK;
            // The listener receives Terminated with null attributes.
            case Terminated:
                mInitialized = false;
                if (eventAttributes.containsKey("WVErrorKey")) {
                    attributes.put("WVErrorKey",
                            (String) eventAttributes.get("WVErrorKey"));
                }


                if (mDrmStatusListener != null) {
                    mDrmStatusListener
                            .onInitializeStatusUpdate(
                                    DrmStatusListener.InitializeStatus.InitializeStatus_Terminated,
                                    null);
                }

                break;
            // The listener gets the license fields, converted to DRM-prefixed string keys.
            case LicenseReceived:
                if (mDrmStatusListener != null) {
                    mDrmStatusListener.onLicenseStatusUpdate(
                            DrmStatusListener.LicenseStatus.LicenseStatus_Received,
                            createLicenseAttributeMap(eventAttributes));
                }
                break;
            case LicenseRequestFailed: {

                Map<String, String> licenseAttributes = new HashMap<String, String>();

                if (eventAttributes.containsKey("WVErrorKey")) {
                    licenseAttributes.put("WVErrorKey",
                            (String) eventAttributes.get("WVErrorKey"));
                }

                if (eventAttributes.containsKey("WVStatusKey")) {
                    // The failing status is also kept in the wvStatus field, replacing the value
                    // from initialize.
                    wvStatus = (WVStatus) eventAttributes
                            .get("WVStatusKey");
                    licenseAttributes.put("DRMErrorKey",
                            wvStatusToString(wvStatus));
                }

                if (mDrmStatusListener != null) {
                    licenseAttributes.put("CUSTOM_WV_ERROR",
                            String.valueOf(getCustomErrorCode(eventAttributes)));
                    mDrmStatusListener
                            .onLicenseStatusUpdate(
                                    DrmStatusListener.LicenseStatus.LicenseStatus_Failed,
                                    licenseAttributes);
                }

                break;
            }
            case LicenseRemoved:

                if (mDrmStatusListener != null) {
                    mDrmStatusListener.onLicenseStatusUpdate(
                            DrmStatusListener.LicenseStatus.LicenseStatus_Removed, null);
                }
                break;
            case Registered:

                if (mDrmStatusListener != null) {
                    mDrmStatusListener.onRegistrationStatusUpdate(
                            DrmStatusListener.RegistrationStatus.RegistrationStatus_Registered, null);
                }
                break;
            // Unregistering also tells the listener that the license is gone.
            case Unregistered:

                if (mDrmStatusListener != null) {
                    mDrmStatusListener.onRegistrationStatusUpdate(
                            DrmStatusListener.RegistrationStatus.RegistrationStatus_Unregistered,
                            null);
                    mDrmStatusListener.onLicenseStatusUpdate(
                            DrmStatusListener.LicenseStatus.LicenseStatus_Removed, null);
                }
                break;
            // Marks playback active, so a later stop() waits for the Stopped event instead of
            // reporting it itself.
            case Playing: {
                isDRMPlaying = true;
                if (mDrmStatusListener != null) {
                    mDrmStatusListener.onPlaybackStatusUpdate(
                            DrmStatusListener.PlayStatus.PlayStatus_Playing, null);
                }
                break;
            }
            case Stopped: {
                // Cleared before notifying, so that a stop() call after this point reports the
                // stopped state itself.
                isDRMPlaying = false;
                D3Log.i(TAG, "on Event ..... Stop event was fired by the DRMManager !!!!");
                D3Log.i(TAG, "eventAttributes.get(WVStatusKey)"
                        + eventAttributes.get("WVStatusKey"));
                if (mDrmStatusListener != null) {
                    if (eventAttributes.containsKey("WVStatusKey")) {
                        // A non-OK status passes the error on to the application
                        if ((WVStatus) eventAttributes.get("WVStatusKey") != WVStatus.OK) {
                            if (eventAttributes.containsKey("WVErrorKey")) {
                                // A new map replaces the shared one, so the listener gets only
                                // "WVErrorKey". It is built only when the status is not OK and an
                                // error text is present.
                                attributes = new HashMap<String, String>();
                                attributes.put("WVErrorKey",
                                        (String) eventAttributes.get("WVErrorKey"));
                            }
                        }
                    }
                    mDrmStatusListener.onPlaybackStatusUpdate(
                            DrmStatusListener.PlayStatus.PlayStatus_Stopped, attributes);
                }
                break;
            }
        }
        /* Always return OK */
        return WVStatus.OK;
    }

    /**
     * Returns 2026 when the status is CantConnectToMediaServer, CantConnectToDrmServer or
     * LostConnection, and 0 when the map or status key is absent or holds any other status. For
     * example, {"WVStatusKey" -> LostConnection} gives 2026, and BadURL gives 0.
     */
    private int getCustomErrorCode(Map<String, Object> eventAttributes) {
        if (eventAttributes != null && eventAttributes.containsKey("WVStatusKey")) {
            WVStatus status = (WVStatus) eventAttributes.get("WVStatusKey");
            switch (status) {
                case CantConnectToMediaServer:
                case CantConnectToDrmServer:
                case LostConnection:
                    return 2026;
            }
        }
        return 0;
    }

    /**
     * Deletes depth-first. Each child is removed before its parent, and the first failure returns
     * false at once, leaving the remaining entries in place. A plain file or an empty directory is
     * simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    public DrmManagerType getManagerType() {
        return DrmManagerType.Widevine_Standalone;
    }

    // ===========================================================
    // Util
    // ===========================================================

    private static Map<String, String> createLicenseAttributeMap(HashMap<String, Object> eventAttributes)
    {
        // Copies the event fields that are present to DRM-prefixed keys and skips the missing
        // ones. The casts fix the expected types: Long for durations, elapsed time and asset id,
        // Integer for asset type, String for path, Boolean for encryption. A value of another type
        // throws ClassCastException. For example, WVLicenseDurationRemainingKey 3600L becomes
        // "DRMLicenseAvailableTimeKey" -> "3600".
        HashMap<String, String> attributes = new HashMap<String, String>();
        Object licenseAvailable = eventAttributes.get(WV_DRM_LICENSE_DURATION_REMAINING_KEY);
        if(licenseAvailable != null) {
            attributes.put("DRMLicenseAvailableTimeKey", ((Long) licenseAvailable).toString());
        }

        Object licenseExpiry = eventAttributes.get(WV_DRM_PURCHASE_DURATION_REMAINING_KEY);
        if(licenseExpiry != null) {
            attributes.put("DRMLicenseExpiryTimeKey", ((Long) licenseExpiry).toString());
        }

        Object licenseStart = eventAttributes.get("WVPlaybackElapsedTimeKey");
        if(licenseStart != null) {
            attributes.put("DRMLicenseStartTimeKey", ((Long) licenseStart).toString());
        }

        Object assetId = eventAttributes.get("WVAssetIDKey");
        if(assetId != null) {
            attributes.put("DRMAssetIdKey", ((Long) assetId).toString());
        }

        Object assetType = eventAttributes.get("WVAssetTypeKey");
        if(assetType != null) {
            attributes.put("DRMAssetTypeKey", ((Integer) assetType).toString());
        }

        Object assetPath = eventAttributes.get("WVAssetPathKey");
        if(assetPath != null) {
            attributes.put("DRMAssetPathKey", (String) assetPath);
        }

        // Written as the text "True" or "False" under the key "DRMEncyrptedKey".
        Object encrypted = eventAttributes.get("WVIsEncryptedKey");
        if (encrypted != null) {
            if ((Boolean) eventAttributes.get("WVIsEncryptedKey")) {
                attributes.put("DRMEncyrptedKey", "True");
            } else {
                attributes.put("DRMEncyrptedKey", "False");
            }
        }
        return attributes;
    }

    /**
     * Called for every event before onEvent does anything else.
     */
    private static void logEvent(WVEvent eventType, HashMap<String, Object> attributes) {
        D3Log.i(TAG, "====================================");
        D3Log.i(TAG, eventToString(eventType, attributes));
        D3Log.i(TAG, "====================================");
    }

    /**
     * Builds multi-line log text. The first line names the event ("onEvent: Error UNKNOWN" for
     * values not listed), followed by one line for each known attribute present, in a fixed order.
     */
    private static String eventToString(WVEvent eventType,
            HashMap<String, Object> eventAttributes) {

        String result = "";

        switch (eventType) {
            case Playing:
                result += "onEvent: Playing\n";
                break;
            case Stopped:
                result += "onEvent: Stopped\n";
                break;
            case PlayFailed:
                result += "onEvent: PlayFailed\n";
                break;
            case Initialized:
                result += "onEvent: Initialized\n";
                break;
            case InitializeFailed:
                result += "onEvent: InitializeFailed\n";
                break;
            case Terminated:
                result += "onEvent: Terminated\n";
                break;
            case LicenseReceived:
                result += "onEvent: LicenseReceived\n";
                break;
            case LicenseRequestFailed:
                result += "onEvent: LicenseRequestFailed\n";
                break;
            case LicenseRemoved:
                result += "onEvent: LicenseRemoved\n";
                break;
            case Registered:
                result += "onEvent: Registered\n";
                break;
            case Unregistered:
                result += "onEvent: Unregistered\n";
                break;
            case NullEvent:
                result += "onEvent: NullEvent\n";
                break;
            case QueryStatus:
                result += "onEvent: QueryStatus\n";
                break;
            case EndOfList:
                result += "onEvent: EndOfList\n";
                break;
            case SecureStore:
                result += "onEvent: SecureStore\n";
                break;
            default:
                result += "onEvent: Error UNKNOWN\n";
                break;
        }

        if (eventAttributes.containsKey(WV_DRM_LICENSE_DURATION_REMAINING_KEY))
            result += "WVLicenseDurationRemaining: "
                    + eventAttributes.get(WV_DRM_LICENSE_DURATION_REMAINING_KEY) + "\n";

        if (eventAttributes.containsKey(WV_DRM_PURCHASE_DURATION_REMAINING_KEY))
            result += "WVPurchaseDurationRemaining: "
                    + eventAttributes.get(WV_DRM_PURCHASE_DURATION_REMAINING_KEY) + "\n";

        if (eventAttributes.containsKey("WVPlaybackElapsedTimeKey"))
            result += "WVPlaybackElapsedTimeKey: "
                    + eventAttributes.get("WVPlaybackElapsedTimeKey") + "\n";

        if (eventAttributes.containsKey("WVAssetPathKey"))
            result += "WVAssetPathKey: " + (String) eventAttributes.get("WVAssetPathKey")
                    + "\n";

        if (eventAttributes.containsKey("WVIsEncryptedKey")) {
            if ((Boolean) eventAttributes.get("WVIsEncryptedKey")) {
                result += "WVIsEncryptedKey: True\n";
            } else {
                result += "WVIsEncryptedKey: False\n";
            }
        }

        // Unlike the other lines, the status line takes its full "WVStatusKey: ..." label from
        // wvStatusToString.
        if (eventAttributes.containsKey("WVStatusKey"))
            result += wvStatusToString((WVStatus) eventAttributes.get("WVStatusKey")) + "\n";

        if (eventAttributes.containsKey(WV_DRM_VERSION_KEY))
            result += "WVVersionKey: "
                    + (String) eventAttributes.get(WV_DRM_VERSION_KEY) + "\n";

        if (eventAttributes.containsKey("WVAssetTypeKey"))
            result += "WVAssetTypeKey: " + eventAttributes.get("WVAssetTypeKey") + "\n";

        if (eventAttributes.containsKey("WVSystemIDKey"))
            result += "WVSystemIDKey: " + eventAttributes.get("WVSystemIDKey") + "\n";

        if (eventAttributes.containsKey("WVAssetIDKey"))
            result += "WVAssetIDKey: " + eventAttributes.get("WVAssetIDKey") + "\n";

        if (eventAttributes.containsKey("WVKeyID"))
            result += "WVKeyID: " + eventAttributes.get("WVKeyID") + "\n";

        if (eventAttributes.containsKey("WVErrorKey"))
            result += "WVErrorKey: " + (String) eventAttributes.get("WVErrorKey") + "\n";

        return result;
    }

    /**
     * Returns "WVStatusKey: " followed by a text for each listed status, "WVStatusKey: Unknown
     * Error" for values not listed, and "WVStatus is null!" for null. It never returns null.
     */
    private static String wvStatusToString(WVStatus status) {
        String error = null;

        if(status != null) {
            switch (status) {
                case OK: {
                    error = "WVStatusKey: OK";
                    break;
                }
                case NotInitialized: {
                    error = "WVStatusKey: NotInitialized";
                    break;
                }
                case AlreadyInitialized: {
                    error = "WVStatusKey: AlreadyInitialized";
                    break;
                }
                case CantConnectToMediaServer: {
                    error = "WVStatusKey: CantConnectToMediaServer";
                    break;
                }
                case CantConnectToDrmServer: {
                    error = "WVStatusKey: CantConnectToDrmServer";
                    break;
                }
                case LostConnection: {
                    error = "WVStatusKey: LostConnection";
                    break;
                }
                case BadMedia: {
                    error = "WVStatusKey: BadMedia";
                    break;
                }
                case NotLicensed: {
                    error = "WVStatusKey: NotLicensed";
                    break;
                }
                case LicenseDenied: {
                    error = "WVStatusKey: LicenseDenied";
                    break;
                }
                case LicenseExpired: {
                    error = "WVStatusKey: LicenseExpired";
                    break;
                }
                case AssetExpired: {
                    error = "WVStatusKey: AssetExpired";
                    break;
                }
                case NotLicensedByRegion: {
                    error = "WVStatusKey: NotLicensedByRegion";
                    break;
                }
                case LicenseRequestLimitReached: {
                    error = "WVStatusKey: EntitlenentRequestLimitReached";
                    break;
                }
                case BadURL: {
                    error = "WVStatusKey: BadURL";
                    break;
                }
                case FileNotPresent: {
                    error = "WVStatusKey: FileNotPresent";
                    break;
                }
                case NotRegistered: {
                    error = "WVStatusKey: NotRegistered";
                    break;
                }
                case AlreadyRegistered: {
                    error = "WVStatusKey: AlreadyRegistered";
                    break;
                }
                case NotPlaying: {
                    error = "WVStatusKey: NotPlaying";
                    break;
                }
                case AlreadyPlaying: {
                    error = "WVStatusKey: AlreadyPlaying";
                    break;
                }
                case FileSystemError: {
                    error = "WVStatusKey: FileSystemError";
                    break;
                }
                case AssetDBWasCorrupted: {
                    error = "WVStatusKey: AssetDBWasCorrupted";
                    break;
                }
                case MandatorySettingAbsent: {
                    error = "WVStatusKey: MandatorySettingAbsent";
                    break;
                }
                case SystemCallError: {
                    error = "WVStatusKey: SystemCallError";
                    break;
                }
                default:
                    error = "WVStatusKey: Unknown Error";
            }
        } else {
            error = "WVStatus is null!";
        }
        return error;
    }

    // Reports rooted when the check itself fails
    public boolean isRooted() {
        boolean rooted = true;
        try {
            WVPlayback playbackDRM = WVAPIProvider.getPlayback();
            rooted = playbackDRM.isRooted();
        } catch (Exception e) {
        }
        return rooted;
    }
}
