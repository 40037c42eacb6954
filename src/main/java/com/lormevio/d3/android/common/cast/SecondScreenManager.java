/*
 * Defines the contract a second-screen backend implements so SecondScreenController can drive it
 * without knowing the SDK behind it. At build time the controller calls addListener and then start
 * on each manager. The manager reports back through SecondScreenManagerListener, beginning with
 * onListenerAddedToManager. The controller fans UI context, route buttons, persistent controls and
 * lifecycle calls out to every registered manager, and it merges getAvailableSecondScreens across
 * them.
 */
package com.lormevio.d3.android.common.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;

import com.lormevio.d3.android.common.cast.exception.ConnectionException;
import com.lormevio.d3.android.common.cast.exception.SecondScreenException;
import com.lormevio.d3.android.common.cast.exception.TransientConnectionException;
import com.google.android.gms.cast.MediaInfo;

import java.util.Set;

import org.json.JSONObject;

/**
 * the Second screen Manager provides 1 layer of abstraction, since all the underlying requests and management are meant to be on the controller.
 * This provides essential requests of a SecondScreenManager
 */
public interface SecondScreenManager {

    /**
     * String keys shared by implementations. They are named after the arguments of
     * startCastControllerActivity, plus one for an auth flag.
     */
    public final String EXTRA_MEDIA = "media";
    public final String EXTRA_SHOULD_START = "shouldStart";
    public final String EXTRA_START_POINT = "startPoint";
    public final String EXTRA_CUSTOM_DATA = "customData";

    public final String EXTRA_HAS_AUTH = "hasAuth";


    public void updateUIContext(Context requestorContext);

    /**
     * forceReInitialize comes from Builder.setForceReInitialize and defaults to false.
     */
    public void start(boolean forceReInitialize);

    public Set<? extends SecondScreen> getAvailableSecondScreens();

    /**
     * The controller calls this with itself first, before start.
     */
    public void addListener(SecondScreenManagerListener aListener);

    public void removeListener(SecondScreenManagerListener aListener);

    public MediaRouteButton addMediaRouterButton(MediaRouteButton aMediaRouteButton);

    /**
     * The controller always calls this overload and passes null for the factory when none was
     * given.
     */
    public MediaRouteButton addMediaRouterButton(MediaRouteButton aMediaRouteButton, Class<? extends MediaRouteDialogFactory> factoryClass);

    public void loadMedia(String contentId, String mimeType, int startPoint, boolean play, JSONObject customDataAsJSONObject)
            throws TransientConnectionException, ConnectionException;

    public void loadMedia(MediaInfo selectedMedia, boolean autoPlay, int startPosition, JSONObject customData)
            throws TransientConnectionException, ConnectionException;

    public void startCastControllerActivity(MediaInfo mediaInfo, boolean autoPlay, int startPosition, JSONObject customData)
            throws TransientConnectionException, ConnectionException;

    public void sendDataMessage(String message) throws TransientConnectionException, ConnectionException;

    public void addPersistentControls(IPersistentControl aControl);

    public void removePersistentControls(IPersistentControl aControl);

    public void setVolume(double volume) throws SecondScreenException, TransientConnectionException, ConnectionException;

    public void clearContext(Context context);

    public void onResumeCalled();

    public void onPauseCalled();
}
