package com.lormevio.d3.android.common.mediaplayer;

import com.lormevio.d3.coresdk.android.drm.DrmManager;

import java.util.UUID;

/**
 * Object containing the information needed to play an item by the application
 *
 */
public class PlaylistEntry {
	/* Id of the media being currently played */
	public String mediaId;
	/* Token to get the DRM license for media play back */
	public String licenseToken;
	/* The url from which play back can be done */
	public String playbackURL;
	/* The DRM scheme to be used for playback */
	public DrmManager.DRMScheme drmScheme;
	/* The session id for the play back call of the media */
	public String sessionId;
	/* When keep alive call is required int he call back frequency of playback user_watchHistory. set 0 if no userWatchHistory is required */
	public int keepAliveSeconds;
	/* Flag to mark whether playback type is preroll OR VOD */
	public boolean isPreRoll;

	/* Start time of playback set by user from millis*/
	public int lastPlayTimeOffsetMillis;
	/**
	 * Random per instance, so two entries with identical fields still differ by uuid.
	 */
	public UUID uuid;
	/**
	 * Constructor
	 *
	 * @param mediaId                  Id of the playback
	 * @param DMSLicenseToken          Token to get DRM license
	 * @param playbackURL              Url for the playback of media
	 * @param drmScheme                Scheme to be used for getting DRM license
	 * @param sessionId                Session id for playback call
	 * @param lastPlayTimeOffsetMillis Start time of playback in millis
	 * @param keepAliveSeconds         When keep alive is required in the callback
	 * @param isPreroll                Whether this item is a pre-roll
	 */
	public PlaylistEntry(
			String mediaId,
			String DMSLicenseToken, String playbackURL, DrmManager.DRMScheme drmScheme,
			String sessionId,
			int lastPlayTimeOffsetMillis, int keepAliveSeconds, boolean isPreroll) {
		this.mediaId = mediaId;
		licenseToken = DMSLicenseToken;
		this.playbackURL = playbackURL;
		this.drmScheme = drmScheme;
		this.sessionId = sessionId;
		// The value is in milliseconds, and an int caps it at 2,147,483,647 ms, about 596 hours.
		this.lastPlayTimeOffsetMillis = lastPlayTimeOffsetMillis;
		this.keepAliveSeconds = keepAliveSeconds;
		isPreRoll = isPreroll;
		// Generated here, so each constructor call gets a new id even for the same media.
		uuid = UUID.randomUUID();
	}
}
