package com.lormevio.d3.coresdk.android.drm;

import java.util.Map;

/**
 * Interface representing the listener for the DRM Status.
 */
public interface DrmStatusListener {

	/**
	 * Registration status
	 */
	public enum RegistrationStatus {
		/** Registration is complete **/
		RegistrationStatus_Registered,

		/** Registration has been removed **/
		RegistrationStatus_Unregistered,

		/** Registration failed **/
		RegistrationStatus_Failed
	};

	/**
	 * Initialization status
	 */
	public enum InitializeStatus {
		/** Initialization successful **/
		InitializeStatus_Initialized,

		/** Initialization failed **/
		InitializeStatus_Failed,

		/** DRM Manager terminated normally**/
		InitializeStatus_Terminated
	};

	/**
	 * Playback status
	 */
	public enum PlayStatus {
		/** Asset is playing **/
		PlayStatus_Playing,

		/** Asset is stopped **/
		PlayStatus_Stopped,

		/** Asset play failed **/
		PlayStatus_Failed
	};

	/**
	 * License status
	 */
	public enum LicenseStatus {
		/** License has been received **/
		LicenseStatus_Received,

		/** License has been removed **/
		LicenseStatus_Removed,

		/** License Status failed **/
		LicenseStatus_Failed

	};

	/**
	 * Method called for Registration Status updates
	 * @param aRegistrationStatus Registration Status
	 * @param aAttributes map of attributes for reason
	 */
	public void onRegistrationStatusUpdate(RegistrationStatus aRegistrationStatus, Map<String, String> aAttributes);

	/**
	 * Method called for Initialization Status updates
	 * @param aInitializeStatus Initialization Status
	*  @param aAttributes map of attributes for reason
	 */
	public void onInitializeStatusUpdate(InitializeStatus aInitializeStatus, Map<String, String> aAttributes);

	/**
	 * Method called for Play Status updates
	 * @param aPlayStatus Play Status
	 * @param aAttributes map of attributes for reason
	 */
	public void onPlaybackStatusUpdate(PlayStatus aPlayStatus, Map<String, String> aAttributes);

	/**
	 * Method called for License Status updates
	 * @param aLicenseStatus License Status
	 * @param aAttributes mpa of attributes for reason
	 */
	public void onLicenseStatusUpdate(LicenseStatus aLicenseStatus, Map<String, String> aAttributes);
}
