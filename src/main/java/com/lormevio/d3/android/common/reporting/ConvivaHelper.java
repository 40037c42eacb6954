/*
 * Collects playback, user, device and network details and reports them to the Conviva SDK through
 * the ConvivaReporting wrapper, as viewing sessions, preroll markers and custom events. The
 * constructor reads the API key and the enabled and debug switches from resources, and it only
 * gets a ConvivaReporting instance when a key is found. Every public method checks that instance
 * first and does nothing without it. The session and event builders call the private getters,
 * which read from whichever Activity getInstance last stored. The preroll flag means stopPreroll
 * is forwarded only after a matching startPreroll.
 */
package com.lormevio.d3.android.common.reporting;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import com.lormevio.d3.android.common.mediaplayer.PlaylistEntry;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.reporting.managers.ConvivaReporting;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.common.util.CommonUtils;
import com.conviva.ConvivaContentInfo;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;

public class ConvivaHelper {
	private static final String TAG = ConvivaHelper.class.getSimpleName();

	private Activity activity;
	private ConvivaReporting convivaReporting;
	private String appVersion;

	/**
	 * Shared instance that getInstance creates lazily and hands back from then on.
	 */
	private static ConvivaHelper helper;


	/**
	 * Set only when startPreroll actually reached the SDK, and cleared only by stopPreroll, so a
	 * stop is never sent without a start.
	 */
	private boolean isInPreroll = false;

	public ConvivaHelper(Activity app) {
		activity = app;

		// Each setting is looked up in two steps: TextUtils gives the resource name, then
		// ResourceManager resolves its value.
		String apiKey = ResourceManager.getResourceString(activity.getApplicationContext(),TextUtils.getString(activity.getApplicationContext(), R.string.convivaAPIKey));
		String enabled = ResourceManager.getResourceString(activity,TextUtils.getString(activity.getApplicationContext(), R.string.convivaEnabled));
		String debug = ResourceManager.getResourceString( activity,TextUtils.getString(activity.getApplicationContext(), R.string.convivaDebug));

		// Only a case-insensitive "true" turns the static flags on; any other value or null leaves
		// them untouched rather than setting them to false.
		if(enabled!=null && enabled.equalsIgnoreCase("true")){
			ConvivaReporting.setEnabled(true);
		}
		if(debug!=null && debug.equalsIgnoreCase("true")){
			ConvivaReporting.setDebug(true);
		}

		// With no API key, convivaReporting stays null and every reporting method below becomes a
		// no-op.
		if (apiKey != null)
			convivaReporting = ConvivaReporting.getInstance(apiKey, activity.getApplicationContext());

		// Sent as the playerVersion tag in both content sessions and tour sessions.
		appVersion = "2.5.2";
	}

	/**
	 * Lazily created process-wide instance. The most recent Activity passed in replaces the
	 * previous one, so a finished Activity is not held once another calls in.
	 */
	public static ConvivaHelper getInstance(Activity app) {
		if (helper == null)
			helper = new ConvivaHelper(app);
		else
			helper.activity = app;
		return helper;
	}


	/* Helper functions */

	private String getAssetNameFromMedia(PlayContent aPlayContent, PlayContent aTopPlayContent) {
		// Example: content id 42 of type PREVIEW under a top item titled "Show" gives "[42] Show
		// (Preview)". A BONUS gives "[42] Show: Extra (Bonus)". Every other type, EPISODE
		// included, gives "[42] <own title> (Episode)". The top item's title is read on every
		// call, so aTopPlayContent must not be null.
		PlayContent.ContentType contentType = aPlayContent.getContentTypeEnum();
		String contentID = String.valueOf(aPlayContent.getContentId());

		String parentTitle = aTopPlayContent.getTitle();
		String assetName = aPlayContent.getTitle();

		if (contentType == PlayContent.ContentType.PREVIEW)
			assetName = String.format("[%s] %s (Preview)", contentID, parentTitle);
		else if (contentType == PlayContent.ContentType.MOVIE)
			assetName = String.format("[%s] %s (Movie)", contentID, aPlayContent.getTitle());
		else if (contentType == PlayContent.ContentType.BONUS)
			assetName = String.format("[%s] %s: %s (Bonus)", contentID, parentTitle, aPlayContent.getTitle());
		else
			assetName = String.format("[%s] %s (Episode)", contentID, assetName);

		return assetName;
	}

	private String getContentTypeFromMedia(PlayContent playContent) {
		String contentType;

		// Maps the four known enum values to fixed labels; any other type falls back to the raw
		// string from getContentType.
		switch (playContent.getContentTypeEnum()) {
			case PREVIEW:
				contentType = "Preview";
				break;
			case MOVIE:
				contentType = "Movie";
				break;
			case BONUS:
				contentType = "Bonus";
				break;
			case EPISODE:
				contentType = "Episode";
				break;
			default:
				contentType = playContent.getContentType();
				break;
		}

		return contentType;
	}

	private String getSeriesNameFromMedia(PlayContent playContent) {
		return playContent.getSeriesName();
	}

	private String getScheduledItemId(PlayContent playContent) {
		// Turns the scheduled item id into text by string concatenation.
		return "" + playContent.getScheduledItemId();
	}

	private String getEpisodeNameFromMedia(PlayContent playContent) {
		// Only episodes carry episode name, number (from getOrder) and season; for other types
		// these helpers return null, which is then passed as the tag value.
		return (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE) ? playContent.getTitle() : null;
	}

	private String getEpisodeNumberFromMedia(PlayContent playContent) {
		return (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE) ? String.valueOf(playContent.getOrder()) : null;
	}

	private String getSeasonFromMedia(PlayContent playContent) {
		return (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE) ? String.valueOf(playContent.getSeasonNumber()) : null;
	}

	private String getAccessTypeFromMedia(PlayContent playContent) {
		String accessType;

		// A preview is always "Public". Anything else is "Subscription" when the cached user
		// security has a user ID, and "Free" otherwise.
		if (playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW)
			accessType =  "Public";
		else {
			UserSecurity userSecurity = ((ApplicationHelper) activity.getApplication()).getCachedUserSecurity();
			if (userSecurity != null && userSecurity.getUserID() != null)
				accessType =  "Subscription";
			else
				accessType = "Free";
		}

		return accessType;
	}

	private String getPromoFromMedia(PlayContent playContent) {
		// Gives "true" only when the stunt category list exists and is non-empty; a null or empty
		// list gives "false".
		return Boolean.toString(playContent.getStuntCategories() != null && !playContent.getStuntCategories().isEmpty());
	}


	/* Interface functions */

	public void sendError(String msg) {
		// Like every public method here, this forwards only when an SDK instance was created in
		// the constructor.
		if (convivaReporting != null)
			convivaReporting.sendError(msg);
	}

	public void playerPaused(boolean pause) {
		if (convivaReporting != null)
			convivaReporting.playerPaused(pause);
	}

	//Force session to end
	public void stopSession() {
		if (convivaReporting != null)
			convivaReporting.stopSession();
	}

	public void startPreroll() {
		if (convivaReporting != null) {
			convivaReporting.startPreroll();
			isInPreroll = true;
		}
	}

	public void stopPreroll() {
		if (convivaReporting != null && isInPreroll) {
			convivaReporting.stopPreroll();
			isInPreroll = false;
		}
	}

	//Attach an already existing session to a new VideoView
	public void attachSession(VideoView videoView) {
		if (convivaReporting != null)
			convivaReporting.attachSession(videoView);
	}

	public void startDeferredSession(PlaylistEntry playlistEntry, PlayContent aPlayableContent, PlayContent aTopPlayContent) {
		// Passes a null VideoView to createSession; attachSession can later bind the existing
		// session to a view.
		startSession(null, playlistEntry, aPlayableContent, aTopPlayContent);
	}

	//Initialize a session
	public void startSession(VideoView videoView,
							 PlaylistEntry playlistEntry, PlayContent aPlayableContent, PlayContent aTopPlayContent) {
		AppLogger.d("CONVIVA MI", "Conviva reporting " + convivaReporting);

		// Nothing is reported when aPlayableContent is null. playlistEntry and aTopPlayContent are
		// dereferenced without checks, so both must be non-null whenever aPlayableContent is.
		if (convivaReporting != null && aPlayableContent != null) {
			String viewerId = getViewerId();
			String deviceId  = getDeviceId();
			String affiliate = getAffilitate();
			String connectionType = getConnectionType();
			String carrier = getCarrier();

			// The CDN name is fixed, whatever the stream URL is.
			String cdnName = "LIMELIGHT";
			// Example: a provider that title-cases to "Acme" gives the player name "Acme Android";
			// the tour session and Chromecast events use the same rule.
			String playerName = CommonUtils.toTitleCase(Providers.getProvider()) + " Android";

			String contentType = getContentTypeFromMedia(aPlayableContent);
			String assetName = getAssetNameFromMedia(aPlayableContent, aTopPlayContent);
			// The series name comes from the top-level content, while every other content field
			// comes from the playable item.
			String seriesName = getSeriesNameFromMedia(aTopPlayContent);
			String episodeName = getEpisodeNameFromMedia(aPlayableContent);
			String episodeNumber = getEpisodeNumberFromMedia(aPlayableContent);
			String season = getSeasonFromMedia(aPlayableContent);
			String accessType = getAccessTypeFromMedia(aPlayableContent);
			String contentId = String.valueOf(aPlayableContent.getContentId());
			String streamURL = playlistEntry.playbackURL;
			String rating = RatingsUtil.getFormattedRating(aPlayableContent.getMpaaRating());
			String playerVersion = appVersion;
			String isPromo = getPromoFromMedia(aPlayableContent);
			String scheduledItemId = getScheduledItemId(aPlayableContent);

			ConvivaReporting.ConvivaContentInfoBuilder builder = new ConvivaReporting.ConvivaContentInfoBuilder();
			builder.setAssetName(assetName);
			builder.setViewerId(viewerId);
			builder.setStreamURL(streamURL);
			builder.setCDNName(cdnName);
			builder.setIsLive(false);
			builder.setPlayerName(playerName);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.contentId, contentId);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.contentType, contentType);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.seriesName, seriesName);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.season, season);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.episodeName, episodeName);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.episodeNumber, episodeNumber);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.affiliate, affiliate);
			// The title tag reuses the composed asset name rather than the raw title.
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.title, assetName);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.accessType, accessType);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.connectionType, connectionType);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.playerVersion, playerVersion);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.rating, rating);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.isPromo, isPromo);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.carrier, carrier);
			// The account id tag carries the same value as the viewer id, so it is null for a
			// viewer who is not signed in.
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.accountId, viewerId);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.deviceId, deviceId);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.scheduledItemID, scheduledItemId);

			ConvivaContentInfo convivaContentInfo = builder.build();

			AppLogger.d("CONVIVA MI", "Conviva reporting : calling create session ");
			// The same builder flow feeds startTourVideoSession, which uses fixed strings in place
			// of PlayContent fields.
			convivaReporting.createSession(videoView, convivaContentInfo);
		}
	}

	public void sendChromeCastInitiateEvent(PlayContent aPlayableContent, PlayContent aTopPlayContent) {
		// Builds the asset name the same way startSession does, so the cast event and the session
		// name the same asset.
		if (convivaReporting != null && aPlayableContent != null) {
			String assetName = getAssetNameFromMedia(aPlayableContent, aTopPlayContent);
			sendChromeCastInitiateEvent(assetName);
		}
	}

	public void sendChromeCastTourInitiatedEvent() {
		if (convivaReporting != null) {
			// Uses the fixed asset name that startTourVideoSession gives tour sessions.
			sendChromeCastInitiateEvent("[] Tour Video");
		}
	}

	private void sendChromeCastInitiateEvent(final String assetName) {
		AppLogger.d("CONVIVA MI", "Conviva reporting Event(Chromecast Playback Initiated)" + convivaReporting);
		// The private overload checks for a null instance again, because the public tour entry
		// point is not its only caller.
		if (convivaReporting != null) {
			String viewerId = getViewerId();
			String affiliate = getAffilitate();
			String playerName = CommonUtils.toTitleCase(Providers.getProvider()) + " Android";

			ConvivaReporting.ConvivaEventAttributes eventAttributes = new ConvivaReporting.ConvivaEventAttributes();
			// addAttribute returns the attributes object, which lets the four attributes be
			// chained onto one builder.
			eventAttributes.addAttribute(ConvivaReporting.ConvivaEventAttributes.EventKeys.appName, playerName)
					.addAttribute(ConvivaReporting.ConvivaEventAttributes.EventKeys.assetName, assetName)
					.addAttribute(ConvivaReporting.ConvivaEventAttributes.EventKeys.affiliate, affiliate)
					.addAttribute(ConvivaReporting.ConvivaEventAttributes.EventKeys.accountId, viewerId);

			convivaReporting.sendEvent("Chromecast Playback Initiated", eventAttributes);

			AppLogger.d("CONVIVA MI", "Conviva reportED : sendChromeCastInitiateEvent " + eventAttributes);

		}
	}

	public void startTourVideoSession(VideoView videoView, String aStreamURL) {
		AppLogger.d("CONVIVA MI", "Conviva reporting " + convivaReporting);
		if (convivaReporting != null) {
			String viewerId = getViewerId();
			String deviceId  = getDeviceId();
			String affiliate = getAffilitate();
			String connectionType = getConnectionType();
			String carrier = getCarrier();

			String cdnName = "LIMELIGHT";
			String playerName = CommonUtils.toTitleCase(Providers.getProvider()) + " Android";

			String playerVersion = appVersion;

			ConvivaReporting.ConvivaContentInfoBuilder builder = new ConvivaReporting.ConvivaContentInfoBuilder();
			// A tour session has no PlayContent, so the asset name, content type, title, access
			// type and promo flag are fixed. The content id and rating tags are sent as null, and
			// no series, episode, account or scheduled-item tags are added.
			builder.setAssetName("[] Tour Video");
			builder.setViewerId(viewerId);
			builder.setStreamURL(aStreamURL);
			builder.setCDNName(cdnName);
			builder.setIsLive(false);
			builder.setPlayerName(playerName);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.contentId, null);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.contentType, "Tour Video");
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.affiliate, affiliate);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.title, "Tour Video");
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.accessType, "Public");
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.connectionType, connectionType);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.playerVersion, playerVersion);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.rating, null);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.isPromo, "false");
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.carrier, carrier);
			builder.addTag(ConvivaReporting.ConvivaContentInfoBuilder.TagKeys.deviceId, deviceId);

			ConvivaContentInfo convivaContentInfo = builder.build();

			AppLogger.d("CONVIVA MI", "Conviva reporting : calling create session ");
			convivaReporting.createSession(videoView, convivaContentInfo);
		}
	}

	private String getCarrier() {
		// Returns null when the device provides no telephony service.
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return manager != null ? manager.getNetworkOperatorName() : null;
	}

	private String getConnectionType() {
		ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi wins when both networks are connected; "None" is returned when neither network
		// info reports a connection.
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (wifi != null && wifi.isConnected()) ? "WiFi" :
				((mobile != null && mobile.isConnected()) ? "Mobile" : "None");
	}

	private String getAffilitate() {
		// Falls back to "No Distributor" when the application has no stored affiliate.
		MvpdAffiliate mvpdAffiliate = ((ApplicationHelper) activity.getApplication()).restoreAffiliate();
		return mvpdAffiliate != null ? mvpdAffiliate.getMvpdName() : "No Distributor";
	}

	private String getViewerId() {
		String viewerId = null;

		// Stays null when no user security is cached, and that null goes into the viewerId and
		// accountId fields.
		UserSecurity userSecurity = ((ApplicationHelper)activity.getApplication()).getCachedUserSecurity();
		if (userSecurity != null) {
			viewerId = userSecurity.getUserID();
		}

		return viewerId;
	}

	private String getDeviceId() {
		// The device id is read from Platform using the current Activity.
		return Platform.getDeviceID(activity);
	}
}
