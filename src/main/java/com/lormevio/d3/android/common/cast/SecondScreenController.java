/*
 * Acts as a process-wide hub between one or more SecondScreenManager backends and the app's UI.
 * Builder.build checks for an Application context, stores the managers keyed by their runtime
 * class, registers the controller as each manager's listener, starts each one, and then publishes
 * the result as the singleton. Requests from the app, such as UI context, route button, persistent
 * controls and lifecycle, fan out to every manager. Playback commands go only to the currently
 * selected SecondScreen. Manager callbacks return through the SecondScreenManagerListener methods,
 * which update the selected screen and the availability count and then relay each event to the
 * matching set of SS listeners.
 */
package com.lormevio.d3.android.common.cast;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.view.KeyEvent;

import com.lormevio.d3.android.common.cast.exception.ConnectionException;
import com.lormevio.d3.android.common.cast.exception.SecondScreenException;
import com.lormevio.d3.android.common.cast.exception.TransientConnectionException;
import com.lormevio.d3.android.common.cast.listener.SSApplicationListener;
import com.lormevio.d3.android.common.cast.listener.SSConnectionListener;
import com.lormevio.d3.android.common.cast.listener.SSErrorListener;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthService;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * This class is meant to add some layers of abstraction and 'encapsulation'. It will denote the single entry point
 * where all components can interact together, it has built in SDK dependencies, but it also creates an easy access
 * to it's sub dependencies for custom implementations.
 * <p>
 * This class assumes an order of operations (similar to the builder pattern)
 * <ol>
 * <li>Builder assigment of the represented Objects. For this library SecondScreenController is assuming
 * SecondScreen instances.</li>
 * <li>call setRequestorUIHandler to assign an activity for UI operations (example openDialog boxes)</li>
 * <li>call clearContext when the context is no longer needed</li>
 * </ol>
 */
public class SecondScreenController implements SecondScreenManagerListener {

    private static final String TAG = SecondScreenController.class.getSimpleName();

    /**
     * Placeholder returned by getInstance before any build. It has an empty managers map and no
     * selected screen, so fan-out calls do nothing and the null-guarded getters return their
     * defaults.
     */
    private static SecondScreenController DUMMY = new SecondScreenController();
    /**
     * Set only by Builder.build, and each build replaces the previous instance.
     */
    private static SecondScreenController instance;

    /**
     * Android references
     */
    private Context appContext; // is application context

    /**
     * Currently Connected Device
     */
    private SecondScreen selectedSecondScreen;

    /**
     * There is one listener set per event family. Connection callbacks go to connectionListeners,
     * application and media callbacks go to applicationListeners, and onFailed goes to
     * errorListeners. Because these are sets, a listener registered twice is notified only once.
     */
    private Set<SSConnectionListener> connectionListeners = Collections.synchronizedSet(new HashSet<SSConnectionListener>());
    private Set<SSApplicationListener> applicationListeners = Collections.synchronizedSet(new HashSet<SSApplicationListener>());
    private Set<SSErrorListener> errorListeners = Collections.synchronizedSet(new HashSet<SSErrorListener>());
    /**
     * Managers are keyed by their concrete class, so there is at most one manager per class, and
     * getManager looks them up by that class.
     */
    private HashMap<Class, SecondScreenManager> managers = new HashMap<>();
    /**
     * The last button passed to addMediaRouteButton; displaySelectionDialog clicks it.
     */
    private MediaRouteButton mediaRouteButton;
    /**
     * A count, not a flag. Each availability-true callback raises it and each false callback
     * lowers it, clamped at zero. isSecondScreenAvailable() reports whether it is above zero.
     */
    private int isSecondScreenAvailable;

    /**
     * Private, so instances come only from Builder.build or the DUMMY placeholder.
     */
    private SecondScreenController() {
    }

    /**
     * Never returns null. Before any build it logs a warning and returns DUMMY, so callers that
     * need a real controller should check isInstantiated first.
     */
    public static SecondScreenController getInstance() {
        if (instance == null) {
            AppLogger.w(TAG, "getInstance DUMMY ");
            return DUMMY;
        }
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    /**
     * Registers this controller with each manager before starting that manager, so the manager
     * already has its listener when start runs and may report events. forceReInitialize is passed
     * straight through from the builder.
     */
    private void attachListeners(boolean forceReInitialize) {
        // attach listener
        if (managers != null) {
            for (SecondScreenManager manager : managers.values()) {
                manager.addListener(this);
                // start upon management request
                manager.start(forceReInitialize);
            }
        }
    }

    /**
     * SecondScreenManager#addListener callback fired upon call
     *
     * @param secondScreenManager
     */
    @Override
    public void onListenerAddedToManager(SecondScreenManager secondScreenManager) {
        if (managers == null) {
            managers = new HashMap<>();
        }
        AppLogger.d(TAG, "onListenerAddedToManager " + secondScreenManager.getClass());
        // Keyed by runtime class. A manager that reports itself again replaces its own entry
        // instead of adding a second one, and a different instance of the same class would replace
        // the first.
        managers.put(secondScreenManager.getClass(), secondScreenManager);
    }

    /**
     * Forwards a UI context to every manager for UI work such as dialogs. With no managers, as on
     * DUMMY, nothing happens.
     */
    public void setRequestorUIHandler(Context aContext) {
        for (SecondScreenManager mgr : managers.values()) {
            mgr.updateUIContext(aContext);
        }
    }

    /**
     * Builds a fresh list on each call by concatenating each manager's available screens. Screens
     * are not deduplicated across managers, and their order follows HashMap iteration, which is
     * not fixed.
     */
    public List<SecondScreen> getAvailableDevices() {
        List<SecondScreen> secondScreen = new ArrayList<>();
        for (SecondScreenManager mgr : managers.values()) {
            secondScreen.addAll(mgr.getAvailableSecondScreens());
        }
        return secondScreen;
    }

    /**
     * Adds the listener unless it is already registered.
     *
     * @param aConnectionListener
     */
    public void addSSConnectionListener(SSConnectionListener aConnectionListener) {
        // The set would already ignore a duplicate add, so this check only adds a debug log for
        // that case.
        if (connectionListeners.contains(aConnectionListener)) {
            AppLogger.d(TAG, "addSSConnectionListener Already Added " + aConnectionListener);
        } else {
            connectionListeners.add(aConnectionListener);
        }
    }

    public void removeSSConnectionListener(SSConnectionListener aConnectionListener) {
        connectionListeners.remove(aConnectionListener);
    }

    public void addSSApplicationListener(SSApplicationListener aApplicationListener) {
        if (applicationListeners.contains(aApplicationListener)) {
            AppLogger.d(TAG, "addSSApplicationListener Already Added " + aApplicationListener);
        } else {
            applicationListeners.add(aApplicationListener);
        }
    }

    public void removeSSApplicationListener(SSApplicationListener aApplicationListener) {
        applicationListeners.remove(aApplicationListener);
    }

    /**
     * Same duplicate handling as addSSConnectionListener, with only a log when the listener is
     * already present.
     */
    public void addSSErrorListener(SSErrorListener aErrorListener) {
        if (errorListeners.contains(aErrorListener)) {
            AppLogger.d(TAG, "addSSErrorListener Already Added " + aErrorListener);
        } else {
            errorListeners.add(aErrorListener);
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeSSCErrorListener(SSErrorListener aErrorListener) {
        errorListeners.remove(aErrorListener);
    }

    /**
     * Registers the button with every manager.
     *
     * @param aMediaRouteButton
     */
    public void addMediaRouteButton(MediaRouteButton aMediaRouteButton) {
        // Uses no custom dialog factory and hands null on to each manager.
        addMediaRouteButton(aMediaRouteButton, null);
    }

    /**
     * Registers the button with every manager.
     *
     * @param aMediaRouteButton
     * @param factoryClass
     */
    public void addMediaRouteButton(MediaRouteButton aMediaRouteButton, Class<? extends MediaRouteDialogFactory> factoryClass) {
        AppLogger.d(TAG, "addMediaRouteButton " + managers.values().size());
        // Kept even when there are no managers, so displaySelectionDialog still has a button to
        // click.
        this.mediaRouteButton = aMediaRouteButton;
        for (SecondScreenManager mgr : managers.values()) {
            mgr.addMediaRouterButton(mediaRouteButton, factoryClass);
        }
    }

    /**
     * Opens the route chooser by simulating a tap on the stored button. Does nothing until
     * addMediaRouteButton has been called.
     */
    public void displaySelectionDialog() {
        if (mediaRouteButton != null) {
            mediaRouteButton.performClick();
        }
    }

    /**
     * May return a screen that is only detected and not yet connected, because
     * onCastDeviceDetected can set it. Use isConnected to tell the two apart.
     */
    public SecondScreen getConnectedDevice() {
        return selectedSecondScreen;
    }


    /**
     * Each manager receives the same control object; removePersistentControls below undoes it the
     * same way across all managers.
     */
    public void addPersistentControls(IPersistentControl aControl) {
        for (SecondScreenManager mgr : managers.values()) {
            mgr.addPersistentControls(aControl);
        }
    }

    public void removePersistentControls(IPersistentControl aControl) {
        for (SecondScreenManager mgr : managers.values()) {
            mgr.removePersistentControls(aControl);
        }
    }

    //================================================================================
    // Callbacks - Listener
    //================================================================================



    @Override
    public void onSecondScreenAvailabilityChanged(Class<? extends SecondScreenManager> mgr, boolean available) {
        // Example: two managers report available, so the count goes 0 to 1 to 2. One then reports
        // unavailable, so it drops to 1 and isSecondScreenAvailable() stays true. An extra false
        // at 0 stays at 0 instead of going negative.
        isSecondScreenAvailable = Math.max(0, isSecondScreenAvailable + (available ? 1 : -1));
        AppLogger.d("GCAST " + TAG, "onSecondScreenAvailabilityChanged " + available + " count:" + isSecondScreenAvailable);
        if (connectionListeners != null) {
            // Each listener gets the single manager's change, not the combined state. A listener
            // that needs the overall answer should ask isSecondScreenAvailable().
            for (SSConnectionListener connectionListener : connectionListeners) {
                connectionListener.onSecondScreenAvailabilityChanged(available);
            }
        } else {
            AppLogger.w("GCAST " + TAG, "onSecondScreenAvailabilityChanged NULL LISTENERS ! ");
        }
    }

    public boolean isConnected() {
        // Requires both a selected screen and the Connected state. A screen picked up only by
        // onCastDeviceDetected does not count until onConnected marks it.
        return selectedSecondScreen != null && selectedSecondScreen.getState() == SecondScreen.ConnectionState.Connected;
    }

    public boolean isSecondScreenAvailable() {
        return isSecondScreenAvailable > 0;
    }

    /**
     * Does nothing when no screen is selected; exceptions thrown by the screen propagate to the
     * caller.
     */
    public void setCaption(boolean aEnabled) throws TransientConnectionException, ConnectionException {
        if (selectedSecondScreen != null) {
            selectedSecondScreen.setCaptionState(aEnabled);
        }
    }

    /**
     * Unlike the guarded methods further down, this method and the unguarded playback calls that
     * follow have no null check. They expect a selected screen to be set.
     */
    public void loadMedia(String contentId, String mimeType, int startPoint, boolean play, JSONObject customDataAsJSONObject)
    {
        selectedSecondScreen.loadMedia(contentId, mimeType, startPoint, play, customDataAsJSONObject);
    }

    public void loadMedia(PlayContent playContent, JSONObject customDataAsJSONObject) {
        selectedSecondScreen.loadMedia("http://multiscreen.samsung.com/downloads/big_buck_bunny.mp4", "video/mp4", 0, true, null);
    }

    public void loadMedia(MediaInfo aSelectedMedia, boolean autoPlay, int startPoint, JSONObject customData)
            throws TransientConnectionException, ConnectionException {

        selectedSecondScreen.loadMedia(aSelectedMedia, autoPlay, startPoint, customData);
    }

    public void startCastControllerActivity(MediaInfo mediaInfo, boolean shouldStart, int startPoint, JSONObject customData) {
        selectedSecondScreen.startCastControllerActivity(mediaInfo, shouldStart, startPoint, customData);
    }

    /**
     * Goes straight to the selected screen, not through any manager's sendDataMessage.
     */
    public void sendMessage(String aMessage) throws TransientConnectionException, ConnectionException {
        selectedSecondScreen.sendMessage(aMessage);
    }

    public void play() throws TransientConnectionException, ConnectionException, SecondScreenException {
        selectedSecondScreen.play();
    }

    public void pause() throws TransientConnectionException, ConnectionException, SecondScreenException {
        selectedSecondScreen.pause();
    }

    public void stop() throws TransientConnectionException, ConnectionException, SecondScreenException {
        selectedSecondScreen.stop();
    }

    public String getSessionId() {
        return selectedSecondScreen.getSessionId();
    }

    /**
     * Forwards lifecycle to every manager. Call onResumeCalled and onPauseCalled from the hosting
     * screen's matching lifecycle methods to keep the managers in step.
     */
    public void onResumeCalled() {
        for (SecondScreenManager mgr : managers.values()) {
            mgr.onResumeCalled();
        }
    }

    public void onPauseCalled() {
        for (SecondScreenManager mgr : managers.values()) {
            mgr.onPauseCalled();
        }
    }

    /**
     * The null-guarded getters from here on fall back to 0, false, "" or null when nothing is
     * selected. A zero duration can therefore mean either no media or no screen.
     */
    public long getMediaDuration() throws TransientConnectionException, ConnectionException {
        return (selectedSecondScreen != null) ? selectedSecondScreen.getMediaDuration() : 0;
    }

    public long getCurrentMediaPosition() throws TransientConnectionException, ConnectionException {
        return (selectedSecondScreen != null) ? selectedSecondScreen.getCurrentMediaPosition() : 0;
    }

    public boolean isRemoteMoviePlaying() throws TransientConnectionException, ConnectionException {
        return (selectedSecondScreen != null) ? selectedSecondScreen.isRemoteMoviePlaying() : false;
    }

    public IMediaAuthService getMediaAuthService() {
        return (selectedSecondScreen != null) ? selectedSecondScreen.getMediaAuthService() : null;
    }

    public void removeMediaAuthService() {
        if (selectedSecondScreen != null) {
            selectedSecondScreen.removeMediaAuthService();
        }
    }

    public int getPlaybackStatus() {
        return (selectedSecondScreen != null) ? selectedSecondScreen.getPlaybackStatus() : 0;
    }

    public String getDeviceName() {
        return (selectedSecondScreen != null) ? selectedSecondScreen.getDeviceName() : "";
    }

    public int getIdleReason() {
        return (selectedSecondScreen != null) ? selectedSecondScreen.getIdleReason() : 0;
    }

    public boolean isRemoteStreamLive() throws TransientConnectionException, ConnectionException {
        return (selectedSecondScreen != null) ? selectedSecondScreen.isRemoteStreamLive() : false;
    }

    /**
     * Guarded overload: it is a no-op without a selected screen, unlike the parameterless play().
     */
    public void play(int startPoint) throws TransientConnectionException, ConnectionException {
        if (selectedSecondScreen != null) {
            selectedSecondScreen.play(startPoint);
        }
    }

    public void seek(int startPoint) throws TransientConnectionException, ConnectionException {
        if (selectedSecondScreen != null) {
            selectedSecondScreen.seek(startPoint);
        }
    }

    /**
     * This three-argument overload always sends null custom data and does nothing when no screen
     * is selected.
     */
    public void loadMedia(MediaInfo mSelectedMedia, boolean autoPlay, int startPoint) throws TransientConnectionException, ConnectionException {
        if (selectedSecondScreen != null) {
            selectedSecondScreen.loadMedia(mSelectedMedia, autoPlay, startPoint, null);
        }
    }


    /**
     * Lets every manager drop a context it was given, per the class contract of calling this once
     * the context is no longer needed.
     */
    public void clearContext(Context aContext) {
        for (SecondScreenManager mgr : managers.values()) {
            mgr.clearContext(aContext);
        }
    }

    //================================================================================
    // Callbacks - Connection Listeners
    //================================================================================

    @Override
    public void onConnected(Class<? extends SecondScreenManager> mgr, SecondScreen secondScreen) {
        AppLogger.i("GCAST " + TAG, "on Connected " + secondScreen);
        // Replaces any screen chosen by detection with the one that actually connected. The state
        // is set before listeners run, so isConnected() already returns true inside their
        // callbacks.
        this.selectedSecondScreen = secondScreen;
        if (selectedSecondScreen != null) {
            selectedSecondScreen.setState(SecondScreen.ConnectionState.Connected);
        }
        if (connectionListeners != null) {
            for (SSConnectionListener connectionListener : connectionListeners) {
                connectionListener.onConnected(secondScreen);
            }
        }
    }

    @Override
    public void onConnectionSuspended(Class<? extends SecondScreenManager> mgr, int aCause) {
        AppLogger.i("GCAST " + TAG, "on Connected Suspended");
        if (connectionListeners != null) {
            for (SSConnectionListener connectionListener : connectionListeners) {
                connectionListener.onConnectionSuspended(aCause);
            }
        }
    }

    @Override
    public void onDisconnected(Class<? extends SecondScreenManager> mgr) {
        AppLogger.i("GCAST " + TAG, "on Disconnected");
        // Clears the selection before notifying, so during onDisconnected listeners isConnected()
        // is false and getConnectedDevice() is null. The manager class argument is ignored, so a
        // disconnect from any manager clears the selection.
        this.selectedSecondScreen = null;
        if (connectionListeners != null) {
            for (SSConnectionListener connectionListener : connectionListeners) {
                connectionListener.onDisconnected();
            }
        }
    }

    @Override
    public void onConnectionFailed(Class<? extends SecondScreenManager> mgr, ConnectionResult aConnectionResult) {
        // aConnectionResult is dereferenced for logging, so callers must pass a non-null result.
        AppLogger.i("GCAST " + TAG, "on Connection Failed  " + aConnectionResult.getErrorCode());
        if (connectionListeners != null) {
            for (SSConnectionListener connectionListener : connectionListeners) {
                connectionListener.onConnectionFailed(aConnectionResult);
            }
        }
    }

    @Override
    public void onCastDeviceDetected(Class<? extends SecondScreenManager> mgr, SecondScreen secondScreen) {
        AppLogger.println(TAG + " on Cast Device Detected ");
        // Only fills an empty selection, so a later detection never displaces an already selected
        // or connected screen. Every detection is still relayed to listeners.
        if (selectedSecondScreen == null) {
            this.selectedSecondScreen = secondScreen;
        }
        if (connectionListeners != null) {
            for (SSConnectionListener connectionListener : connectionListeners) {
                connectionListener.onCastDeviceDetected(secondScreen);
            }
        }
    }

    @Override
    public void onConnectivityRecovered(Class<? extends SecondScreenManager> mgr, SecondScreen secondScreen) {
        AppLogger.i("GCAST " + TAG, "on Connectivity Recovered");
        // A null device keeps the current selection. Listeners are notified either way, and they
        // are not given the device.
        if (secondScreen != null) {
            selectedSecondScreen = secondScreen;
        }
        if (connectionListeners != null) {
            for (SSConnectionListener connectionListener : connectionListeners) {
                connectionListener.onConnectivityRecovered();
            }
        }
    }


    //================================================================================
    // Callbacks - Error Listeners
    //================================================================================


    @Override
    public void onFailed(Class<? extends SecondScreenManager> secondScreenManagerClass, int aResourceId, int aStatusCode) {
        // Error callbacks carry a resource id and a status code, and only errorListeners receive
        // them.
        AppLogger.i("GCAST " + TAG, "on Failed " + aStatusCode);
        if (errorListeners != null) {
            for (SSErrorListener errorListener : errorListeners) {
                errorListener.onFailed(aResourceId, aStatusCode);
            }
        }
    }

    //================================================================================
    // Callbacks - Application Listeners
    //================================================================================

    @Override
    public void onApplicationConnected(Class<? extends SecondScreenManager> mgrClass, ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        // Application events are relayed unchanged. The controller keeps no session state of its
        // own, which is why getSessionId asks the selected screen.
        AppLogger.i("GCAST " + TAG, "on Application Connected " + sessionId);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            }
        }
    }

    @Override
    public void onApplicationConnectionFailed(Class<? extends SecondScreenManager> mgr, int statusCode) {
        AppLogger.i("GCAST " + TAG, "on Application Connection Failed " + statusCode);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onApplicationConnectionFailed(statusCode);
            }
        }
    }

    @Override
    public void onApplicationStopFailed(Class<? extends SecondScreenManager> mgr, int statusCode) {
        AppLogger.i("GCAST " + TAG, "on Application Stop Failed " + statusCode);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onApplicationStopFailed(statusCode);
            }
        }
    }

    @Override
    public void onApplicationStatusChanged(Class<? extends SecondScreenManager> mgr, String appStatus) {
        AppLogger.i("GCAST " + TAG, "on Application Status Changed " + appStatus);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onApplicationStatusChanged(appStatus);
            }
        }
    }

    /**
     * Volume updates go to applicationListeners, not to connectionListeners.
     */
    @Override
    public void onVolumeChanged(Class<? extends SecondScreenManager> mgr, double value, boolean isMute) {
        AppLogger.i("GCAST " + TAG, "on Volume " + value);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onVolumeChanged(value, isMute);
            }
        }
    }

    @Override
    public void onApplicationDisconnected(Class<? extends SecondScreenManager> mgr, int statusCode) {
        AppLogger.i("GCAST " + TAG, "on Application Disconnected " + statusCode);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onApplicationDisconnected(statusCode);
            }
        }
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated(Class<? extends SecondScreenManager> mgr) {
        AppLogger.i("GCAST " + TAG, "on Remote Media Player Metadata updated " + mgr);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onRemoteMediaPlayerMetadataUpdated();
            }
        }
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated(Class<? extends SecondScreenManager> mgr) {
        AppLogger.i("GCAST " + TAG, "on Remote Media Player status updated ");
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onRemoteMediaPlayerStatusUpdated();
            }
        }
    }

    @Override
    public void onRemovedNamespace(Class<? extends SecondScreenManager> mgr) {
        AppLogger.i("GCAST " + TAG, "on Removed Namespace ");
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onRemovedNamespace();
            }
        }
    }

    @Override
    public void onDataMessageSendFailed(Class<? extends SecondScreenManager> mgr, int statusCode) {
        AppLogger.i("GCAST " + TAG, "on Dtata Message Send Failed " + statusCode);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onDataMessageSendFailed(statusCode);
            }
        }
    }

    @Override
    public void onDataMessageReceived(Class<? extends SecondScreenManager> mgr, String message) {
        AppLogger.i("GCAST " + TAG, "on Data Message Received " + message);
        if (applicationListeners != null) {
            for (SSApplicationListener applicationListener : applicationListeners) {
                applicationListener.onDataMessageReceived(message);
            }
        }
    }

    /**
     * Returns false when nothing is selected; otherwise the selected screen decides whether it
     * consumed the key event.
     */
    public boolean handleVolumeChanged(KeyEvent event) {
        return selectedSecondScreen != null && selectedSecondScreen.handleVolumeChanged(event);
    }

    /**
     * Lookup is by exact runtime class. Asking with an interface or a superclass returns null, as
     * does any lookup on DUMMY.
     */
    public SecondScreenManager getManager(Class aManageClazz) {
        return managers.get(aManageClazz);
    }

    public enum SecondScreenType {
        CHROMECAST,
    }

    public static class Builder {

        /**
         * Keyed by runtime class like the controller's map. Adding two managers of the same class
         * keeps only the last one, and null managers are skipped.
         */
        private HashMap<Class, SecondScreenManager> hashMap = new HashMap<>();

        private Context context;
        /**
         * Passed to every manager's start during build; defaults to false.
         */
        private boolean forceReInitialize = false;

        public Builder setApplicationContext(Context aContext) {
            this.context = aContext;
            return this;
        }

        public Builder setForceReInitialize(boolean force) {
            this.forceReInitialize = force;
            return this;
        }

        public Builder addManager(SecondScreenManager aSecondScreenManager) {
            if (aSecondScreenManager != null) {
                this.hashMap.put(aSecondScreenManager.getClass(), aSecondScreenManager);
            }
            return this;
        }

        /**
         * Both failures throw IllegalAccessError, which is an Error rather than an Exception, so
         * catch (Exception) blocks will not intercept them. Any non-Application context, such as
         * an Activity, is rejected.
         */
        private void validate() {
            if (this.context == null) {
                throw new IllegalAccessError("SecondScreenController : Application Context needs to be provided. Use Builder.setApplicationContext before build");
            } else if (!(this.context instanceof Application)) {
                throw new IllegalAccessError("SecondScreenController : Please use an application context in the setApplicationContext method. ");
            }
        }

        public SecondScreenController build() {
            AppLogger.d(TAG, "build CALLED");
            validate();
            // Creates a new controller on every build. The builder's own map becomes the
            // controller's managers, and listeners registered on an earlier instance are not
            // carried over.
            SecondScreenController mediaController = new SecondScreenController();
            mediaController.appContext = this.context;
            mediaController.managers = hashMap;
            mediaController.attachListeners(forceReInitialize);
            // Published only after attachListeners. If a manager calls back during start,
            // getInstance() at that moment still returns the earlier instance or DUMMY.
            SecondScreenController.instance = mediaController;

            return mediaController;
        }

    }


}
