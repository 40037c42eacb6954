/*
 * Builds analytics event properties for playback, casting, playlist, deep link, search, filter,
 * feedback and message events, and hands them to a MixpanelReporting instance. When no API key is
 * found, it does nothing beyond logging. A single shared instance is built lazily from the
 * Application, which must be an ApplicationHelper because login, account and affiliate state are
 * read through that cast. Most senders start from defaultProperties and add their own fields.
 * Playback-related senders go through defaultPlayProperties, which remembers the last content, top
 * content and cast session id, and reuses them when a later call passes none. Call order between
 * events therefore changes what gets reported.
 */
package com.lormevio.d3.android.common.reporting;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.lormevio.d3.android.common.cast.GoogleCastManager;
import com.lormevio.d3.android.common.cast.GoogleCastSecondScreen;
import com.lormevio.d3.android.common.cast.SecondScreen;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting.Event;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting.PropertyBuilder;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting.PropertyBuilder.Property;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.util.AppLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelHelper {
    private static final String TAG = MixpanelHelper.class.getSimpleName();
    /**
     * Shared instance, set once by the first getInstance call and never cleared, so later
     * Application arguments are ignored.
     */
    private static MixpanelHelper helper;
    /**
     * Application used by every ApplicationHelper cast in this class. It is set by initialize or
     * by the constructor, and getHelperInstance reads it to build the instance on demand.
     */
    private static Application app;

    private Context appContext;
    /**
     * Null when the API key lookup returned null. Every sender checks it and then only logs, and
     * preparePropertiesForReceiver returns null.
     */
    private MixpanelReporting reporting;
    /**
     * Last non-null content passed to defaultPlayProperties, reused as the content when a later
     * play call supplies no content object or title at all.
     */
    private PlayContent lastPlayContent;
    /**
     * Last non-null top-level content. It is remembered separately from lastPlayContent, so it
     * survives calls that pass only the inner content.
     */
    private PlayContent lastTopPlayContent;
    private String apiKey;
    private String appVersion;
    /**
     * Last session id seen by defaultPlayProperties while cast info was requested. It is
     * substituted when such a call passes a null id.
     */
    private String lastChromecastSessionId;
    /**
     * Receiver recorded by sendReceiverSelected. Media adapter and receiver name fall back to it
     * when the controller reports no connected device, and it can be stored as null.
     */
    private SecondScreen lastSelectedReceiver;

    /**
     * Returns the shared instance, building it from aapp only when none exists yet. On any later
     * call aapp is not used at all.
     */
    public static MixpanelHelper getInstance(Application aapp) {
        if (helper == null) {
            helper = new MixpanelHelper(aapp);
        }

        return helper;
    }

    private MixpanelHelper(Application aapp) {

        // The key and the enabled flag are looked up through ResourceManager, using resource
        // string values as the lookup names rather than as the values themselves.
        apiKey = ResourceManager.getResourceString(aapp.getApplicationContext(), TextUtils.getString(aapp.getApplicationContext(), R.string.mixpanelAPIKey));
        String enabled = ResourceManager.getResourceString(aapp, TextUtils.getString(aapp.getApplicationContext(), R.string.mixpanelEnabled));

        // Stored in the static field so the ApplicationHelper casts work even when initialize was
        // never called.
        app = aapp;
        appContext = app.getApplicationContext();

        // This only ever switches reporting on. Any other value, including null, leaves
        // MixpanelReporting's global enabled state as it was.
        if ("true".equalsIgnoreCase(enabled))
            MixpanelReporting.setEnabled(true);

        // Without a key no reporting instance is created, and the helper stays inert for the life
        // of the process because the singleton is never rebuilt.
        if (apiKey != null)
            this.reporting = MixpanelReporting.getInstance(apiKey, appContext);

        this.appVersion = "2.5.2";

    }

    /**
     * Only records the Application; no instance is built until getHelperInstance or getInstance
     * runs. Calling it after the instance exists still replaces app, which the ApplicationHelper
     * casts then read.
     */
    public static void initialize(Application aapp) {
        app = aapp;
    }

    /**
     * Lazy accessor that returns null when neither getInstance nor initialize has run, so callers
     * must handle a null helper.
     */
    public static MixpanelHelper getHelperInstance() {
        if (helper == null && app != null) {
            helper = getInstance(app);
        }
        return helper;
    }

    /**
     * Builds the title property, preferring objects over the separate title and type arguments.
     * The type comes from aPlayContent when present, else from cType, and each title likewise
     * comes from its object or its text. Examples: PREVIEW with top title Show gives "Show
     * (Preview)", and BONUS with top Show and content Clip gives "Show: Clip (Bonus)". A null
     * title is printed by String.format as the text null.
     */
    private String getAssetNameFromMedia(PlayContent aPlayContent, String aPlayContentTitle,
                                         PlayContent.ContentType cType, PlayContent aTopPlayContent,
                                         String aTopPlayContentTitle) {


        PlayContent.ContentType contentType = (aPlayContent == null) ? cType : aPlayContent.getContentTypeEnum();
        String assetTitle = (aTopPlayContent == null) ? aTopPlayContentTitle : aTopPlayContent.getTitle();
        String contentTitle = (aPlayContent == null) ? aPlayContentTitle : aPlayContent.getTitle();

        String assetName;

        // Previews are named after the top-level title. Movies and episodes use the content title,
        // and any other type gets the bare content title with no suffix.
        if (contentType == PlayContent.ContentType.PREVIEW)
            assetName = String.format("%s (Preview)", assetTitle);
        else if (contentType == PlayContent.ContentType.MOVIE)
            assetName = String.format("%s (Movie)", contentTitle);
        else if (contentType == PlayContent.ContentType.BONUS)
            assetName = String.format("%s: %s (Bonus)", assetTitle, contentTitle);
        else if (contentType == PlayContent.ContentType.EPISODE)
            assetName = String.format("%s (Episode)", contentTitle);
        else
            assetName = String.format("%s", contentTitle);

        return assetName;
    }

    /**
     * Maps the four known enum values to fixed labels. Any other type falls back to the raw string
     * from getContentType, which defaultPlayProperties then passes through toCamelCase.
     */
    private String getContentTypeFromMedia(PlayContent pContent) {
        String contentType;

        switch (pContent.getContentTypeEnum()) {
            case PREVIEW:
                contentType = "Preview";
                break;
            case MOVIE:
                contentType = "Movie";
                break;
            case EPISODE:
                contentType = "Episode";
                break;
            case BONUS:
                contentType = "Bonus";
                break;
            default:
                contentType = pContent.getContentType();
                break;
        }

        return contentType;
    }

    /**
     * Delegates using the object's enum type, so content of PREVIEW type is always Public whatever
     * the login state.
     */
    private String getAccessTypeFromMedia(PlayContent pContent) {
        return getAccessTypeFromMedia(pContent.getContentTypeEnum());
    }

    /**
     * Get the access type from PlayContent
     *
     * @param contentType Enumerated ContentType
     * @return Public, Free or Subscription
     */
    private String getAccessTypeFromMedia(PlayContent.ContentType contentType) {
        String accessType;
        // A null type counts as Public. This is what the object-less path in defaultPlayProperties
        // produces when no contentType is given, for example for a Tour Video.
        if (contentType == PlayContent.ContentType.PREVIEW ||
                contentType == null) {
            accessType = "Public";
        } else {
            // A non-preview type is Subscription only when the cached UserSecurity carries a user
            // id. No cached security, or one without an id, gives Free. The cast throws
            // ClassCastException if app is not an ApplicationHelper.
            UserSecurity us = ((ApplicationHelper) app).getCachedUserSecurity();
            if (us != null && us.getUserID() != null) {
                accessType = "Subscription";
            } else {
                accessType = "Free";
            }

        }

        return accessType;

    }

    /**
     * Get the name of the current MVPD the user is affiliated with
     *
     * @return MVPD Name
     */
    private String getAffilitate() {
        MvpdAffiliate affiliate = ((ApplicationHelper) app).restoreAffiliate();
        // When no affiliate can be restored, the literal "No Distributor" is reported instead of
        // null.
        return (affiliate != null) ? affiliate.getMvpdName() : "No Distributor";
    }

    /**
     * Get the current authentication state
     *
     * @return authentication boolean
     */
    private boolean isLoggedIn() {
        // Read on every defaultProperties call, so each event carries the login state at the
        // moment it was built.
        return ((ApplicationHelper) app).isLogin();

    }

    /**
     * Get the current viewer ID
     *
     * @return Viewer ID
     */
    private String getViewerId() {
        String viewerId = null;
        UserSecurity us = ((ApplicationHelper) app).getCachedUserSecurity();
        // Returns null when nothing is cached. defaultProperties reports that, and any blank id,
        // as Anonymous.
        if (us != null) {
            viewerId = us.getUserID();
        }
        return viewerId;
    }

    /**
     * Get the current device ID
     *
     * @return Device ID
     */
    private String getDeviceId() {
        return Platform.getDeviceID(appContext);
    }

    /**
     * Get the current device type
     *
     * @return Device Type (i.e. Android Handset, Android Tablet)
     */
    private String getDeviceType() {
        String deviceType;
        // Anything not classed as handset or tablet is reported as Android Other. The same string
        // goes out as senderDeviceType in preparePropertiesForReceiver.
        if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.HANDSET) {
            deviceType = "Android Handset";
        } else if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
            deviceType = "Android Tablet";
        } else {
            deviceType = "Android Other";
        }
        return deviceType;
    }

    /**
     * Joins the title-cased types of all available second screens into a comma list without
     * repeats. Each entry is built with a leading comma, and is skipped when that comma-prefixed
     * text already occurs in the string. The first comma is cut at the end. Example: devices typed
     * A_B, A_B and C build ",A B,C", which becomes "A B,C".
     */
    private String getAllMediaAdapter() {

        List<SecondScreen> lst = SecondScreenController.getInstance().getAvailableDevices();
        String madapter;
        String ret = "";
        for (SecondScreen scr : lst) {
            madapter = "," + toCamelCase(scr.getDeviceType().toString());
            if (!ret.contains(madapter))
                ret += madapter;
        }
        // With no devices ret stays empty, and this guard keeps substring(1) from running on it,
        // so the result is an empty string.
        if (ret.trim().length() > 0)
            ret = ret.substring(1);
        AppLogger.d(TAG, "getAllMediaAdapter " + ret);

        return ret;
    }

    /**
     * Prefers the controller's connected device, then the receiver saved by sendReceiverSelected.
     * The result is an empty string when both are null.
     */
    private String getConnectedMediaAdapter() {
        SecondScreen scr = SecondScreenController.getInstance().getConnectedDevice();
        if (scr == null) {
            scr = lastSelectedReceiver;
            AppLogger.w(TAG, "getConnectedMediaAdapter NO CONNECTED DEVICE in SecondScreenController");
        }
        return getMediaAdapter(scr);
    }

    private String getMediaAdapter(SecondScreen scr) {
        String ret;
        if (scr == null) {
            ret = "";
            AppLogger.d(TAG, "getMediaAdapter NO DEVICE");
        } else {
            ret = toCamelCase(scr.getDeviceType().toString());
            AppLogger.d(TAG, "getMediaAdapter " + ret);
        }
        return ret;
    }

    /**
     * Uses the same fallback as getConnectedMediaAdapter, so the adapter and name properties
     * describe the same device.
     */
    private String getConnectedRecieverName() {
        SecondScreen scr = SecondScreenController.getInstance().getConnectedDevice();
        if (scr == null) {
            scr = lastSelectedReceiver;
            AppLogger.w(TAG, "getConnectedRecieverName NO CONNECTED DEVICE in SecondScreenController");
        }
        return getRecieverName(scr);
    }

    private String getRecieverName(SecondScreen scr) {
        String ret;
        if (scr == null) {
            ret = "";
            AppLogger.d(TAG, "getRecieverName NO DEVICE");
        } else {
            // String concatenation turns a null device name into the text null rather than an
            // empty string.
            ret = "" + scr.getName();
            AppLogger.d(TAG, "getRecieverName " + scr.getName());
        }
        return ret;
    }

    /**
     * Builds the properties that travel to a cast receiver, wrapped as an object whose single key
     * is analytics. Play properties are built with the receiver flag set, then deviceType is
     * overwritten with Chromecast, and the sender's own device type is kept under
     * senderDeviceType. Returns null when reporting is off or aPlayableContent is null. A
     * JSONException is logged, and the object is then returned without the analytics entry.
     */
    public JSONObject preparePropertiesForReceiver(PlayContent aPlayableContent,
                                                   PlayContent aTopPlayContent,
                                                   String sessionId, float resumePoint) {

        AppLogger.d(TAG, "preparePropertiesForReceiver" + (reporting != null));
        if (reporting != null && aPlayableContent != null) {
            String deviceType = getDeviceType();

            // This call also remembers aPlayableContent, and aTopPlayContent when non-null, as the
            // last content. It includes cast details and records the session id only when
            // sessionId is non-null.
            MixpanelReporting.PropertyBuilder propBuilder = defaultPlayProperties(aPlayableContent, aTopPlayContent, sessionId, true);
            propBuilder.addProperty(Property.deviceType, "Chromecast", true).
                    addProperty(Property.senderDeviceType, deviceType, true);

            JSONObject obj = new JSONObject();

            try {
                obj.put("analytics", propBuilder.getJSon());
            } catch (JSONException e) {
                AppLogger.e(TAG, "error creating the analytics object " + e);
                e.printStackTrace();
            }

            AppLogger.d(TAG, "preparePropertiesForReceiver returning JSON for Receiver " + obj);
            return obj;
        }
        return null;
    }

    /**
     * Any orientation other than landscape or portrait is reported as N/A.
     */
    private String getOrientation() {
        return D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" :
                D3Utils.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "N/A";
    }

    /**
     * Entry for callers that have titles and ids but no PlayContent objects. The values are
     * reported as given, and the Tour Video title check in defaultPlayProperties can replace the
     * ids and type.
     */
    public void sendPlayBackInitiated(String aPlayableContentTitle,
                                      PlayContent.ContentType contentType,
                                      String mpaaRating,
                                      int contentId,
                                      int scheduledItemId,
                                      String aTopPlayContentTitle,
                                      String chromecastSessionId,
                                      String selectedFrom) {
        sendPlayBackInitiated(null, //aPlayableContent
                aPlayableContentTitle,
                contentType,
                mpaaRating,
                contentId,
                scheduledItemId,
                null,   //aTopPlayContent
                aTopPlayContentTitle,
                chromecastSessionId,
                selectedFrom);
    }

    /**
     * Object form with a top-level object and no top title, so both title parts come from the
     * objects.
     */
    public void sendPlayBackInitiated(PlayContent aPlayableContent,
                                      PlayContent aTopPlayContent,
                                      String chromecastSessionId,
                                      String selectedFrom) {
        sendPlayBackInitiated(aPlayableContent, //aPlayableContent
                aTopPlayContent,
                chromecastSessionId,
                null,
                selectedFrom);
    }

    /**
     * Object form that carries the top-level title as text and passes no top object, so
     * lastTopPlayContent is not updated.
     */
    public void sendPlayBackInitiated(PlayContent aPlayableContent,
                                      String aTopPlayContentTitle,
                                      String chromecastSessionId,
                                      String selectedFrom) {
        sendPlayBackInitiated(aPlayableContent, //aPlayableContent
                null,
                chromecastSessionId,
                aTopPlayContentTitle,
                selectedFrom);
    }

    /**
     * Shared path for the object forms. The -1 ids are only placeholders, ignored whenever
     * aPlayableContent is non-null. When every content input is null, the last reported content is
     * used instead.
     */
    private void sendPlayBackInitiated(PlayContent aPlayableContent,
                                       PlayContent aTopPlayContent,
                                       String chromecastSessionId,
                                       String aTopPlayContentTitle,
                                       String selectedFrom) {
        sendPlayBackInitiated(aPlayableContent, //aPlayableContent
                null, //aPlayableContentTitle
                null, //contentType
                null, // mpaaRating
                -1, // contentId
                -1, // scheduledItemId
                aTopPlayContent,
                aTopPlayContentTitle,
                chromecastSessionId,
                selectedFrom);
    }

    /**
     * Cast fields are added only when a session id is given, because isIncludeCastInfo is
     * chromecastSessionId != null. A null id therefore never pulls in the remembered session on
     * this path.
     */
    private void sendPlayBackInitiated(PlayContent aPlayableContent,
                                       String aPlayableContentTitle,
                                       PlayContent.ContentType contentType,
                                       String mpaaRating,
                                       int contentId,
                                       int scheduledItemId,
                                       PlayContent aTopPlayContent,
                                       String aTopPlayContentTitle,
                                       String chromecastSessionId,
                                       String selectedFrom) {
        AppLogger.d(TAG, "sendPlayBackInitiated (chromecastSession:" + chromecastSessionId + ")" + (reporting != null));
        MixpanelReporting.Event eventName = MixpanelReporting.Event.playBackInitiated;

        if (reporting != null) {

            MixpanelReporting.PropertyBuilder propertyBuilder = defaultPlayProperties(aPlayableContent,
                    aPlayableContentTitle,
                    contentType,
                    mpaaRating,
                    contentId,
                    scheduledItemId,
                    aTopPlayContent,
                    aTopPlayContentTitle,
                    chromecastSessionId,
                    chromecastSessionId != null,
                    false);

            // selectedFrom is the only field this event adds on top of the play properties, and it
            // is added even when null.
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.selectedFrom, selectedFrom, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    public void sendPlayBackStarted(String aPlayableContentTitle,
                                    PlayContent.ContentType contentType,
                                    String mpaaRating,
                                    int contentId,
                                    int scheduledItemId,
                                    String aTopPlayContentTitle,
                                    String chromecastSessionId,
                                    String selectedFrom) {
        // Title form of playBackStarted. Only the event name differs from the matching
        // sendPlayBackInitiated overload.
        sendPlayBackStarted(null, //aPlayableContent
                aPlayableContentTitle,
                contentType,
                mpaaRating,
                contentId,
                scheduledItemId,
                null,   //aTopPlayContent
                aTopPlayContentTitle,
                chromecastSessionId,
                selectedFrom);
    }

    /**
     * Passes 0 for both ids and no top object. With non-null content the ids come from the object.
     * With null content and a null top title, the last content and last top content are reported
     * instead.
     */
    public void sendPlayBackStarted(PlayContent aPlayableContent,
                                    String aTopPlayContentTitle,
                                    String chromecastSessionId,
                                    String selectedFrom) {
        sendPlayBackStarted(aPlayableContent, //aPlayableContent
                null, //playableContentTitle
                null,
                null,
                0, //contentId
                0, //scheduleItemId
                null, //aTopPlayContent
                aTopPlayContentTitle,
                chromecastSessionId,
                selectedFrom);
    }

    /**
     * Follows the same steps as the initiated and stopped variants except for the event name. A
     * property rule changed in one of these three usually needs the same change in the others.
     */
    private void sendPlayBackStarted(PlayContent aPlayableContent,
                                     String aPlayableContentTitle,
                                     PlayContent.ContentType contentType,
                                     String mpaaRating,
                                     int contentId,
                                     int scheduledItemId,
                                     PlayContent aTopPlayContent,
                                     String aTopPlayContentTitle,
                                     String chromecastSessionId,
                                     String selectedFrom) {

        AppLogger.d(TAG, "sendPlayBackStarted (chromecastSession:" + chromecastSessionId + ")" + (reporting != null));
        MixpanelReporting.Event eventName = MixpanelReporting.Event.playBackStarted;

        if (reporting != null) {

            MixpanelReporting.PropertyBuilder propertyBuilder = defaultPlayProperties(aPlayableContent,
                    aPlayableContentTitle,
                    contentType,
                    mpaaRating,
                    contentId,
                    scheduledItemId,
                    aTopPlayContent,
                    aTopPlayContentTitle,
                    chromecastSessionId,
                    chromecastSessionId != null,
                    false);

            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.selectedFrom, selectedFrom, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);

        }
    }

    public void sendPlayBackStopped(String aPlayableContentTitle,
                                    PlayContent.ContentType contentType,
                                    String mpaaRating,
                                    int contentId,
                                    int scheduledItemId,
                                    String aTopPlayContentTitle,
                                    String chromecastSessionId,
                                    String selectedFrom) {
        // Title form of playBackStopped, mirroring the title forms of the other two playback
        // events.
        sendPlayBackStopped(null, //aPlayableContent
                aPlayableContentTitle,
                contentType,
                mpaaRating,
                contentId,
                scheduledItemId,
                null,   //aTopPlayContent
                aTopPlayContentTitle,
                chromecastSessionId,
                selectedFrom);
    }


    /**
     * Object form with zero ids and no top object; the fallback to remembered content works as in
     * sendPlayBackStarted.
     */
    public void sendPlayBackStopped(PlayContent aPlayableContent,
                                    String aTopPlayContentTitle,
                                    String chromecastSessionId,
                                    String selectedFrom) {
        sendPlayBackStopped(aPlayableContent, //aPlayableContent
                null, //aPlayableContentTitle
                null, //contentType
                null, //mpaaRating
                0,
                0,
                null,
                aTopPlayContentTitle,
                chromecastSessionId,
                selectedFrom);
    }

    /**
     * Cast details depend only on whether chromecastSessionId is non-null, as in the other
     * playback senders.
     */
    private void sendPlayBackStopped(PlayContent aPlayableContent,
                                     String aPlayableContentTitle,
                                     PlayContent.ContentType contentType,
                                     String mpaaRating,
                                     int contentId,
                                     int scheduledItemId,
                                     PlayContent aTopPlayContent,
                                     String aTopPlayContentTitle,
                                     String chromecastSessionId,
                                     String selectedFrom) {
        AppLogger.d(TAG, "sendPlayBackStopped (chromecastSession:" + chromecastSessionId + ")" + (reporting != null));
        MixpanelReporting.Event eventName = MixpanelReporting.Event.playBackStopped;

        if (reporting != null) {

            MixpanelReporting.PropertyBuilder propertyBuilder = defaultPlayProperties(aPlayableContent,
                    aPlayableContentTitle,
                    contentType,
                    mpaaRating,
                    contentId,
                    scheduledItemId,
                    aTopPlayContent,
                    aTopPlayContentTitle,
                    chromecastSessionId,
                    chromecastSessionId != null,
                    false);

            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.selectedFrom, selectedFrom, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);

        }
    }

    /**
     * Sends only contentId and title, without the account and device defaults most other events
     * carry. A null content sends nothing.
     */
    public void sendPlayListContentAdded(PlayContent playContent) {
        if (playContent != null) {
            AppLogger.d(TAG, "sendPlayListContentAdded ( playContent title is " + playContent.getTitle());
            Event eventName = Event.playListContentAdded;

            if (reporting != null) {
                MixpanelReporting.PropertyBuilder propertyBuilder = new MixpanelReporting.PropertyBuilder(reporting);
                propertyBuilder.addProperty(Property.contentId, String.valueOf(playContent.getContentId()), false);
                propertyBuilder.addProperty(Property.title, playContent.getTitle(), false);

                reporting.sendEvent(eventName, propertyBuilder);
            }
        }
    }

    /**
     * Mirrors sendPlayListContentAdded, using the removal event.
     */
    public void sendPlayListContentRemoved(PlayContent playContent) {
        if (playContent != null) {
            AppLogger.d(TAG, "sendPlayListContentRemoved ( playContent title is " + playContent.getTitle());
            Event eventName = Event.playListContentRemoved;

            if (reporting != null) {
                MixpanelReporting.PropertyBuilder propertyBuilder = new MixpanelReporting.PropertyBuilder(reporting);
                propertyBuilder.addProperty(Property.contentId, String.valueOf(playContent.getContentId()), false);
                propertyBuilder.addProperty(Property.title, playContent.getTitle(), false);

                reporting.sendEvent(eventName, propertyBuilder);
            }
        }
    }

    /**
     * send event when the app is opened from a deep link
     *
     * @param deepLinkDTO deep link data carrying the content id and referrer
     */
    public void sendDeepLinkData(DeepLinkDTO deepLinkDTO) {
        // Reports the content id as decimal text plus the referrer, again without the default
        // properties. A null DTO sends nothing.
        if (deepLinkDTO != null) {
            Event eventName = Event.openedFromPlatform;

            if (reporting != null) {
                MixpanelReporting.PropertyBuilder propertyBuilder = new MixpanelReporting.PropertyBuilder(reporting);
                propertyBuilder.addProperty(Property.contentId, Integer.toString(deepLinkDTO.getContentId()), false);
                propertyBuilder.addProperty(Property.referrer, deepLinkDTO.getReferrer(), false);

                reporting.sendEvent(eventName, propertyBuilder);
            }
        }
    }

    /**
     * Adds the name of the changed account field to the default properties.
     */
    public void sendAccountUpdated(String fieldName) {
        AppLogger.d(TAG, "sendAccountUpdated(" + fieldName + ")");
        MixpanelReporting.Event eventName = MixpanelReporting.Event.accountUpdated;

        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.fieldName, fieldName, false);
            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    /**
     * Category and free text are both added to the defaults; the text is also written to the debug
     * log.
     */
    public void sendFeedbackSent(String feedbackCategory, String txt) {
        AppLogger.d(TAG, "sendFeedbackSent(" + feedbackCategory + "," + txt + ")");
        MixpanelReporting.Event eventName = MixpanelReporting.Event.feedbackSent;

        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.feedbackCategory, feedbackCategory, false)
                    .addProperty(MixpanelReporting.PropertyBuilder.Property.feedbackText, txt, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    /**
     * The caller picks the event. mainContent must be non-null because its scheduled item id and
     * title are read directly, and the title is prefixed with an empty string, so a null title is
     * sent as null text.
     */
    public void sendPreroll(MixpanelReporting.Event eventName, PlayContent mainContent, String prerollName, long from, long to) {
        AppLogger.d(TAG, "sendPrerollStarted(" + eventName + "," + prerollName + "," + mainContent + "," + from + "," + to + ")");

        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.prerollName, prerollName, false)
                    .addProperty(MixpanelReporting.PropertyBuilder.Property.scheduledItemID, "" + mainContent.getScheduledItemId(), false)
                    .addProperty(MixpanelReporting.PropertyBuilder.Property.title, "" + mainContent.getTitle(), false);

            // The time range is added only when both ends are positive. For example, from 5 and to
            // 30 adds both, while from 0 and to 30 adds neither.
            if (from > 0 && to > 0)
                propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.fromTime, "" + from, false)
                        .addProperty(MixpanelReporting.PropertyBuilder.Property.toTime, "" + to, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    /**
     * Reports the de-duplicated list of available device types, not the connected device.
     */
    public void sendCastIconClickedEvent() {
        AppLogger.d(TAG, "sendCastIconClickedEvent");
        MixpanelReporting.Event eventName = MixpanelReporting.Event.castIconSelected;

        if (reporting != null) {

            String mediaAdapter = getAllMediaAdapter();

            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.mediaAdapter, mediaAdapter, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    /**
     * Records and reports the chosen receiver. A null route means the controller's currently
     * connected device. Otherwise the route is wrapped in a GoogleCastSecondScreen using the
     * manager registered for GoogleCastManager.
     */
    public void sendReceiverSelected(MediaRouter.RouteInfo rInfo) {

        AppLogger.d(TAG, "sendReceiverSelected(" + rInfo + ")");
        MixpanelReporting.Event eventName = MixpanelReporting.Event.castReceiverSelected;

        if (reporting != null) {

            SecondScreen scr;
            if (rInfo == null)
                scr = SecondScreenController.getInstance().getConnectedDevice();
            else {
                GoogleCastManager gcManager = (GoogleCastManager) SecondScreenController.getInstance().getManager(GoogleCastManager.class);
                scr = new GoogleCastSecondScreen(gcManager, rInfo);
            }

            // Stored before the properties are built, even when null. Later play events with no
            // connected device then use this receiver, or none.
            lastSelectedReceiver = scr;
            String mediaAdapter = getMediaAdapter(scr);
            String receiverName = getRecieverName(scr);

            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.mediaAdapter, mediaAdapter, false)
                    .addProperty(MixpanelReporting.PropertyBuilder.Property.receiverName, receiverName, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }

    }

    /**
     * Create the default Property bag for sending out to mixpanel
     *
     * @param forReceiver True if these properties will be used on a Google Cast Receiver
     * @return PropertyBuilder object that has all of the default properties
     */
    private PropertyBuilder defaultProperties(boolean forReceiver) {
        // Every value is read fresh on each call; none is cached in the helper.
        String viewerId = getViewerId();
        String deviceId = getDeviceId();
        String deviceType = getDeviceType();
        String affiliate = getAffilitate();
        boolean isAuthenticated = isLoggedIn();

        MixpanelReporting.PropertyBuilder propertyBuilder = new MixpanelReporting.PropertyBuilder(reporting);
        // A null or blank viewer id is reported as Anonymous. authenticated and authorized are
        // always added with the flag true, whatever forReceiver is, while the other five follow
        // forReceiver. Both of those flags are sent as Yes or No.
        propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.accountId, (viewerId != null && viewerId.trim().length() != 0) ? viewerId : "Anonymous", forReceiver)
                .addProperty(MixpanelReporting.PropertyBuilder.Property.affiliate, affiliate, forReceiver)
                .addProperty(MixpanelReporting.PropertyBuilder.Property.deviceId, deviceId, forReceiver)
                .addProperty(MixpanelReporting.PropertyBuilder.Property.deviceType, deviceType, forReceiver)
                .addProperty(MixpanelReporting.PropertyBuilder.Property.deviceOrientation, getOrientation(), forReceiver)
                .addProperty(MixpanelReporting.PropertyBuilder.Property.authenticated, isAuthenticated ? "Yes" : "No", true)
                .addProperty(MixpanelReporting.PropertyBuilder.Property.authorized, ApplicationHelper.isAuthorized() ? "Yes" : "No", true);

        AppLogger.d(TAG, "defaultProperties : (" + forReceiver + ")" + propertyBuilder);
        return propertyBuilder;
    }

    /**
     * Sends an event carrying only the default properties.
     */
    public void send(MixpanelReporting.Event eventName) {
        AppLogger.d(TAG, "send (" + eventName + ")" + (reporting != null));
        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    public void sendLogoSelected(String affiliate) {
        AppLogger.d(TAG, "sendLogoSelected(" + affiliate + ")" + (reporting != null));
        MixpanelReporting.Event eventName = MixpanelReporting.Event.logoSelected;

        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            // Added after the defaults, under the same affiliate property that defaultProperties
            // already filled from the restored affiliate.
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.affiliate, affiliate, false);
            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }


    /**
     * Genre is title-cased, so action_comedy is sent as Action Comedy. Rating is sent unchanged.
     */
    public void sendFilter(MixpanelReporting.Event eventName, String genre, String rating) {
        AppLogger.d(TAG, "sendFilter (" + eventName + "," + genre + "," + rating + ")" + (reporting != null));

        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.genre, toCamelCase(genre), false);
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.rating, rating, false);
            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    public void sendSort(MixpanelReporting.Event eventName, String sortOption) {
        AppLogger.d(TAG, "sendSort (" + eventName + "," + sortOption + ")" + (reporting != null));

        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            String fixSort;
            // sortOption must be non-null because equalsIgnoreCase is called on it. Both spellings
            // of just added give JustAdded, and alphabetic gives AtoZ. Anything else is
            // title-cased, so most_viewed gives Most Viewed.
            if (sortOption.equalsIgnoreCase("just added") || sortOption.equalsIgnoreCase("justadded"))
                fixSort = "JustAdded";
            else if (sortOption.equalsIgnoreCase("alphabetic"))
                fixSort = "AtoZ";
            else
                fixSort = toCamelCase(sortOption);
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.sortOption, fixSort, false);
            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }

    }


    /**
     * All three topic fields are always added, whichever ones the calling screen actually has.
     */
    public void sendTopic(MixpanelReporting.Event eventName, String faq_topic, String faq_question, String setting_topic) {
        AppLogger.d(TAG, "sendTopic (" + eventName + "," + faq_topic + "," + faq_question + "," + setting_topic + ")" + (reporting != null));

        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.faq_Topic, faq_topic, false);
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.faq_Question, faq_question, false);
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.setting_topic, setting_topic, false);
            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    public void sendSearch(MixpanelReporting.Event eventName, String searchTerm, int resultsCount) {
        AppLogger.d(TAG, "sendSearch (" + eventName + "," + searchTerm + "," + resultsCount + ")" + (reporting != null));
        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder = defaultProperties(false);

            // The result count is sent as decimal text, so 0 results are sent as "0".
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.searchTerm, searchTerm, false)
                    .addProperty(MixpanelReporting.PropertyBuilder.Property.searchResultCount, "" + resultsCount, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);

        }
    }

    /**
     * Builds play properties from the last reported content. Cast fields are added only when
     * useChromecast is true, and then the remembered session id is used.
     */
    public void sendMessage(MixpanelReporting.Event eventName, String message, String type, boolean useChromecast) {
        sendMessage(eventName, message, type, true, useChromecast);
    }

    /**
     * Uses the default properties only, with no content or cast fields.
     */
    public void sendMessage(MixpanelReporting.Event eventName, String message, String type) {
        sendMessage(eventName, message, type, false, false);
    }

    private void sendMessage(MixpanelReporting.Event eventName, String message, String type,
                             boolean playInfo, boolean castInfo) {
        AppLogger.d(TAG, "sendMessage (" + eventName + "," + message + "," + type + "," + playInfo + "," + castInfo + ")" + (reporting != null));
        if (reporting != null) {
            MixpanelReporting.PropertyBuilder propertyBuilder;

            // Plain defaults are used only when both flags are false; any other combination takes
            // the play path with all content inputs null.
            if (!playInfo && !castInfo)
                propertyBuilder = defaultProperties(false);
            else
                propertyBuilder = defaultPlayProperties(castInfo);

            PropertyBuilder.Property typeName;
            PropertyBuilder.Property messageName;

            // Only notice and error are supported, each with its own type and text properties. Any
            // other event is logged and dropped before sending, after the properties were already
            // built.
            if (eventName == MixpanelReporting.Event.notice) {
                typeName = MixpanelReporting.PropertyBuilder.Property.notice_type;
                messageName = MixpanelReporting.PropertyBuilder.Property.notice_text;
            } else if (eventName == MixpanelReporting.Event.error) {
                typeName = PropertyBuilder.Property.error_type;
                messageName = PropertyBuilder.Property.error_text;
            } else {
                Log.e(TAG, "sendMessage MISUsed");
                return;
            }

            propertyBuilder.addProperty(messageName, message, false)
                    .addProperty(typeName, type, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);
        }
    }

    /**
     * Object form with a social type. The -1 ids are ignored whenever aPlayableContent is
     * non-null.
     */
    public void send(MixpanelReporting.Event eventName, PlayContent aPlayableContent, String aTopPlayContentTitle,
                     String from, String socialtype) {
        send(eventName, aPlayableContent, null, null, null, -1, -1, null,
                aTopPlayContentTitle, from, socialtype);
    }

    /**
     * Same as the form above, with a null social type.
     */
    public void send(MixpanelReporting.Event eventName, PlayContent aPlayableContent, String aTopPlayContentTitle,
                     String from) {
        send(eventName, aPlayableContent, null, null, null, -1, -1, null,
                aTopPlayContentTitle, from, null);
    }

    /**
     * Text form for callers without a PlayContent. The ids and type are used as given, and no
     * social type is sent.
     */
    public void send(MixpanelReporting.Event eventName, String aPlayableContentTitle, PlayContent.ContentType contentType, String mpaaRating, int contentId, int scheduledItemId, String aTopPlayContentTitle, String from) {
        send(eventName, null, aPlayableContentTitle, contentType, mpaaRating, contentId, scheduledItemId, null,
                aTopPlayContentTitle, from, null);
    }

    /**
     * Never adds cast fields, because isIncludeCastInfo is false. It can still update the
     * remembered content, or reuse it when all content inputs are null.
     */
    private void send(MixpanelReporting.Event eventName, PlayContent aPlayableContent, String aPlayableContentTitle,
                      PlayContent.ContentType cType, String mpaaRating, int contentId, int scheduledItemId,
                      PlayContent aTopPlayContent, String aTopPlayContentTitle, String from, String socialtype) {
        AppLogger.d(TAG, "send (" + eventName + ") .. look at next defaultPlayProperties Log entry" + (reporting != null));
        if (reporting != null) {

            MixpanelReporting.PropertyBuilder propertyBuilder = defaultPlayProperties(aPlayableContent,
                    aPlayableContentTitle,
                    cType,
                    mpaaRating,
                    contentId,
                    scheduledItemId,
                    aTopPlayContent,
                    aTopPlayContentTitle,
                    null,
                    false,
                    false);

            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.selectedFrom, from, false);
            propertyBuilder.addProperty(Property.socialType, socialtype, false);

            // content_shared and content_selected drop the accessType added by
            // defaultPlayProperties. content_shared also drops the selectedFrom added just above,
            // so among these two only selection events keep the origin.
            if (eventName == Event.content_shared || eventName == Event.content_selected)
                propertyBuilder.removeProperty(Property.accessType, false);
            if (eventName == Event.content_shared)
                propertyBuilder.removeProperty(Property.selectedFrom, false);

            reporting.sendEvent(eventName, propertyBuilder);
            AppLogger.d(TAG, "reportED : (" + eventName + ")" + propertyBuilder);

        }
    }

    /**
     * All content inputs are null, so this always reports the last remembered content. When cast
     * info is asked for, it also uses the last session id.
     */
    private MixpanelReporting.PropertyBuilder defaultPlayProperties(boolean isIncludeCastInfo) {
        return defaultPlayProperties(null,//aPlayableContent
                null, //aPlayableContentTitle
                null, //cType
                null, //mpaaRating
                -1, //contentId
                -1, //scheduledItemId
                null, //aTopPlayContent
                null, //aTopPlayContentTitle
                null, //chromecastSessionId
                isIncludeCastInfo,
                false);
    }

    /**
     * Cast info follows whether a session id is present. preparePropertiesForReceiver relies on
     * this form.
     */
    private MixpanelReporting.PropertyBuilder defaultPlayProperties(PlayContent aPlayableContent,
                                                                    PlayContent aTopPlayContent,
                                                                    String chromecastSessionId,
                                                                    boolean forReceiver) {
        return defaultPlayProperties(aPlayableContent, //aPlayableContent
                null, //aPlayableContentTitle
                null, //contentType
                null, // mpaaRating
                -1,
                -1,
                aTopPlayContent,
                null, //aTopPlayContentTitle
                chromecastSessionId,
                (chromecastSessionId != null),
                forReceiver);

    }

    /**
     * Central builder for play events. It resolves missing content from remembered state and
     * resolves the session id. It then derives title, type, ids, access type and rating,
     * preferring aPlayableContent's values over the separate arguments. Finally it appends these
     * to defaultProperties, and adds the receiver's details when cast info is requested.
     */
    private MixpanelReporting.PropertyBuilder defaultPlayProperties(PlayContent aPlayableContent,
                                                                    String aPlayableContentTitle,
                                                                    PlayContent.ContentType contentType,
                                                                    String mpaaRating,
                                                                    int contentId,
                                                                    int scheduledItemId,
                                                                    PlayContent aTopPlayContent,
                                                                    String aTopPlayContentTitle,
                                                                    String chromecastSessionId,
                                                                    boolean isIncludeCastInfo,
                                                                    boolean isForReceiver) {
        // These titles exist only for the debug log below and change nothing.
        String T1 = (aPlayableContent == null) ? null : aPlayableContent.getTitle();
        String T2 = (lastPlayContent == null) ? null : lastPlayContent.getTitle();
        String TT1 = (aTopPlayContent == null) ? null : aTopPlayContent.getTitle();
        String TT2 = (lastTopPlayContent == null) ? null : lastTopPlayContent.getTitle();
        AppLogger.d(TAG, "defaultPlayProperties : PContent:(" + T1 + " , " + T2 + ")," +
                ", PContentTitle:" + aPlayableContentTitle +
                ",, PContentType:" + contentType +
                ",, MPAA:" + mpaaRating +
                ",, ContentId:" + contentId +
                ",, SchedId:" + scheduledItemId +
                ",, TPContent:(" + TT1 + "," + TT2 + ")," +
                ", TPContentTitle:" + aTopPlayContentTitle +
                ",, CastSessionId:(" + chromecastSessionId + "," + lastChromecastSessionId + ")," +
                ", isIncludeCastInfo:" + isIncludeCastInfo +
                ",, isForReceiver:" + isForReceiver);


        // with no content given, fall back to the last reported content
        if (aPlayableContent == null && aPlayableContentTitle == null &&
                aTopPlayContent == null && aTopPlayContentTitle == null) {
            // The fallback triggers only when all four content inputs are null. Passing just a
            // title takes the other branch, where null objects are not stored, so the remembered
            // objects stay unchanged.
            aPlayableContent = lastPlayContent;
            aTopPlayContent = lastTopPlayContent;
        } else {
            // Each object is remembered on its own, so passing only aPlayableContent keeps the
            // previous top content for later fallbacks.
            if (aPlayableContent != null)
                lastPlayContent = aPlayableContent;
            if (aTopPlayContent != null)
                lastTopPlayContent = aTopPlayContent;
        }

        // The session id is recalled or remembered only when cast info is requested. Calls without
        // cast info leave lastChromecastSessionId alone.
        if (isIncludeCastInfo) {
            if (chromecastSessionId == null)
                chromecastSessionId = lastChromecastSessionId;
            else
                lastChromecastSessionId = chromecastSessionId;
        }
        // Uses the possibly substituted objects, so a fallback call is titled after the last
        // reported content.
        String assetName = getAssetNameFromMedia(aPlayableContent,
                aPlayableContentTitle, contentType,
                aTopPlayContent, aTopPlayContentTitle);

        String cType;
        String contentId1;
        String scheduledItemId1;
        String accessType;
        String rating; //mpaaRating

        // "Tour Video" is a special case: with no content object, no content type and that title
        // (any case), the type is reported as "Tour Video". In every other object-less case
        // the type is contentType's string form, or null when contentType is null.
        if (aPlayableContent == null) {
            if (contentType == null && (aPlayableContentTitle != null) && aPlayableContentTitle.equalsIgnoreCase("Tour Video"))
                cType = "Tour Video";
            else
                cType = (contentType == null) ? null : contentType.toString();
        } else
            cType = getContentTypeFromMedia(aPlayableContent);

        // Title-cases the type. A type whose text is MOVIE becomes Movie, Tour Video stays as it
        // is, and null stays null.
        cType = toCamelCase(cType);

        // Without an object, a non-positive contentId combined with the Tour Video title is
        // reported as the text Tour Video. Otherwise the number is sent as text, so a -1
        // placeholder is sent as "-1".
        if (aPlayableContent == null) {
            if (((contentId <= 0) && (aPlayableContentTitle != null) && aPlayableContentTitle.equalsIgnoreCase("Tour Video")))
                contentId1 = "Tour Video";
            else
                contentId1 = "" + contentId;
        } else
            contentId1 = "" + aPlayableContent.getContentId();

        // Applies the same Tour Video rule to the scheduled item id.
        if (aPlayableContent == null) {
            if (((scheduledItemId <= 0) && (aPlayableContentTitle != null) && aPlayableContentTitle.equalsIgnoreCase("Tour Video")))
                scheduledItemId1 = "Tour Video";
            else
                scheduledItemId1 = "" + scheduledItemId;
        } else
            scheduledItemId1 = "" + aPlayableContent.getScheduledItemId();

        // Without an object, access type follows contentType alone. A null type, as in the Tour
        // Video case, gives Public.
        if (aPlayableContent == null)
            accessType = getAccessTypeFromMedia(contentType);
        else
            accessType = getAccessTypeFromMedia(aPlayableContent);

        // Rating comes from the object when present, otherwise from the mpaaRating argument, which
        // may be null.
        if (aPlayableContent == null)
            rating = mpaaRating;
        else
            rating = aPlayableContent.getMpaaRating();


        // The content properties follow isForReceiver, while the defaults underneath always flag
        // authenticated and authorized as true.
        PropertyBuilder propertyBuilder = defaultProperties(isForReceiver);
        propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.accessType, accessType, isForReceiver).
                addProperty(MixpanelReporting.PropertyBuilder.Property.contentId, contentId1, isForReceiver).
                addProperty(MixpanelReporting.PropertyBuilder.Property.contentType, cType, isForReceiver).
                addProperty(MixpanelReporting.PropertyBuilder.Property.title, assetName, isForReceiver).
                addProperty(MixpanelReporting.PropertyBuilder.Property.scheduledItemID, scheduledItemId1, isForReceiver).
                addProperty(MixpanelReporting.PropertyBuilder.Property.rating, rating, isForReceiver);

        //if chromecast
        if (isIncludeCastInfo && SecondScreenController.isInstantiated() && SecondScreenController.getInstance() != null) {
            // isInstantiated is checked before getInstance is called. Receiver details use the
            // connected device, or lastSelectedReceiver when there is none, and the session id may
            // be the remembered one.
            String mediaAdapter = getConnectedMediaAdapter();
            String receiver = getConnectedRecieverName();
            propertyBuilder.addProperty(MixpanelReporting.PropertyBuilder.Property.mediaAdapter, mediaAdapter, isForReceiver).
                    addProperty(MixpanelReporting.PropertyBuilder.Property.receiverName, receiver, isForReceiver).
                    addProperty(MixpanelReporting.PropertyBuilder.Property.chromecastSessionID, chromecastSessionId, isForReceiver);
        }

        AppLogger.d(TAG, "defaultPlayProperties : " + propertyBuilder);
        return propertyBuilder;
    }

    /**
     * Title-cases words rather than camel-casing them. Underscores become spaces, each word gets
     * an upper-case first letter and a lower-case rest, and words are rejoined with single spaces.
     * JUST_ADDED gives Just Added. Empty words from repeated spaces are kept, so "a  b" gives "A
     * B". Null gives null.
     */
    private String toCamelCase(String str) {
        String ret;

        if (str == null)
            ret = null;
        else {
            String lstr[] = str.replace("_", " ").split(" ");
            // A string made only of spaces or underscores splits into an empty array. For example,
            // "_" becomes " " and then yields no words, so the result is an empty string.
            if (lstr == null || lstr.length == 0)
                ret = "";
            else {
                // Words shorter than two characters, including empty ones, are only upper-cased,
                // which keeps substring(0, 1) from running on an empty word.
                for (int i = 0; i < lstr.length; i++)
                    if (lstr[i].length() < 2)
                        lstr[i] = lstr[i].toUpperCase();
                    else
                        lstr[i] = lstr[i].substring(0, 1).toUpperCase() + lstr[i].substring(1, lstr[i].length()).toLowerCase();
                ret = lstr[0];
                for (int i = 1; i < lstr.length; i++)
                    ret += " " + lstr[i];
            }
        }
        return ret;
    }

    /**
     * Forwards superProps to the reporting instance's registerSuperProperties. It does nothing
     * when reporting is off or superProps is null.
     */
    public void registerSuperProperties(JSONObject superProps) {
        if (reporting != null && superProps != null)
            reporting.registerSuperProperties(superProps);
    }
}
