/*
 * Builds a signed authorization header and offers small device helpers. getToken picks an API key
 * and secret by platform and by tablet or handset device type. It joins a nonce, the key,
 * signature type, platform and OS details, request time and device ID into a comma-separated
 * parameter list. When the application reports a login, it also adds the user ID, short-lived
 * password and affiliate. The secret is prepended to that list, hashed with SHA-256 and
 * Base64-encoded, and appended as the signature; generateNonce, formatAffliateValue and SHA256 are
 * called by getToken, while getAPIVersion parses the OS release.
 */
package com.alroto.android.util;

import android.content.Context;
import android.os.Build;

import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.util.D3Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;

import org.apache.commons.codec.binary.Base64;

/**
 * This is a Security class, for creating the Platform token for authorization.
 * It generates all the configuration required for generating the token and
 * signs it with a SHA 256 hash
 */
public class SecurityUtil {

	private SecurityUtil() {
	}

	/**
	 * Sent as the signaturetype parameter; it names the hashing scheme used by SHA256 below.
	 */
	public static String SIGNATURE_TYPE = "Utf8_SHA256";
	public static String SHA1PRNG = "SHA1PRNG";
	public static String SHA_256 = "SHA-256";

	/**
	 * Starz Keys
	 */
	private static String STARZ_HANDSET_API_KEY = "YOUR_STARZ_HANDSET_API_KEY";
	private static String STARZ_HANDSET_API_SECRET = "YOUR_STARZ_HANDSET_API_SECRET";

	private static String STARZ_TABLET_API_KEY = "YOUR_STARZ_TABLET_API_KEY";
	private static String STARZ_TABLET_API_SECRET = "YOUR_STARZ_TABLET_API_SECRET";

	/**
	 * Encore Keys
	 */
	private static String ENCORE_HANDSET_API_KEY = "YOUR_ENCORE_HANDSET_API_KEY";
	private static String ENCORE_HANDSET_API_SECRET = "YOUR_ENCORE_HANDSET_API_SECRET";

	private static String ENCORE_TABLET_API_KEY = "YOUR_ENCORE_TABLET_API_KEY";
	private static String ENCORE_TABLET_API_SECRET = "YOUR_ENCORE_TABLET_API_SECRET";

	/**
	 * MoviePlex Keys
	 */
	private static String MP_HANDSET_API_KEY = "YOUR_MP_HANDSET_API_KEY";
	private static String MP_HANDSET_API_SECRET = "YOUR_MP_HANDSET_API_SECRET";

	private static String MP_TABLET_API_KEY = "YOUR_MP_TABLET_API_KEY";
	private static String MP_TABLET_API_SECRET = "YOUR_MP_TABLET_API_SECRET";

	/**
	 * TABLET and HANDSET become the platformtype parameter, matching whichever key pair was
	 * chosen.
	 */
	private static String TABLET = "tablet";

	private static String HANDSET = "handset";

	// Guest affiliate sent for the "starz" platform
	private static String STARZ_GUEST_AFFILIATE = "STARZPLAY_guests";

	// Guest affiliate sent for the "encore" platform
	private static String ENCORE_GUEST_AFFILIATE = "ENCOREPLAY_guests";

	// Guest affiliate sent for the "movieplex" platform
	private static String MOVIEPLEX_GUEST_AFFILIATE = "MOVIEPLEXPLAY_guests";

	// An MvpdId containing this marks a guest affiliate
	private static String GUESTS = "guests";

	/**
	 * Creates the nonce value
	 */
	public static Integer generateNonce() {

		// The generator first produces 128 bytes, then takes 10 seed bytes from generateSeed and
		// feeds them back with setSeed, which adds to its state rather than replacing it.
		SecureRandom sr;
		Integer nextInt = null;
		try {
			sr = SecureRandom.getInstance(SHA1PRNG);

			byte[] bytes = new byte[128];
			sr.nextBytes(bytes);
			final int seedByteCount = 10;
			byte[] seed = sr.generateSeed(seedByteCount);
			sr.setSeed(seed);

			// Any int is possible, including negative values, so the nonce may print with a
			// leading minus sign.
			nextInt = sr.nextInt();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return nextInt;
	}

	public static String getToken(Context context) {

		String platform = null;
		String apiKey = null;
		String apiSecret = null;
		String deviceType = null;

		if ("encore".equalsIgnoreCase("starz")) {
			platform = "starz";
			// The key, secret and device type are chosen together, so a tablet always pairs its
			// tablet key with its tablet secret and reports "tablet".
			if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
				apiKey = STARZ_TABLET_API_KEY;
				apiSecret = STARZ_TABLET_API_SECRET;
				deviceType = TABLET;
			} else {
				apiKey = STARZ_HANDSET_API_KEY;
				apiSecret = STARZ_HANDSET_API_SECRET;
				deviceType = HANDSET;
			}
		} else if ("encore".equalsIgnoreCase("encore")) {
			platform = "encore";
			if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
				apiKey = ENCORE_TABLET_API_KEY;
				apiSecret = ENCORE_TABLET_API_SECRET;
				deviceType = TABLET;
			} else {
				apiKey = ENCORE_HANDSET_API_KEY;
				apiSecret = ENCORE_HANDSET_API_SECRET;
				deviceType = HANDSET;
			}
		} else {
			// Moviplex As Default
			platform = "movieplex";
			if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
				apiKey = MP_TABLET_API_KEY;
				apiSecret = MP_TABLET_API_SECRET;
				deviceType = TABLET;
			} else {
				apiKey = MP_HANDSET_API_KEY;
				apiSecret = MP_HANDSET_API_SECRET;
				deviceType = HANDSET;
			}
		}

		String platformVersion = "2.5.2";

		String platformType = deviceType;

		String requestTime = null;

		String platformOSType = "Android";

		String platformOSVersion = "4.0";

		// A device ID and a timestamp from the current calendar make each token specific to this
		// device and moment, along with the nonce.
		String deviceId = Platform.getDeviceID(context);

		Calendar calendar = Calendar.getInstance();
		requestTime = DateUtil.calendarToGMT(calendar);
		/*
		 * Now format and combine
		 */
		StringBuilder sb = new StringBuilder();
		// The order of parameters matters, because the same text is both sent and hashed;
		// reordering changes the signature.
		sb.append("nonce=" + generateNonce().intValue() + ", ");
		sb.append("apikey=").append(apiKey).append(",").append(" ");
		sb.append("signaturetype=").append(SIGNATURE_TYPE).append(",")
				.append(" ");
		sb.append("platformversion=").append(platformVersion).append(",")
				.append(" ");
		sb.append("platformtype=").append(platformType).append(",")
				.append(" ");
		sb.append("requesttime=").append(requestTime).append(",").append(" ");
		sb.append("platformostype=").append(platformOSType).append(",")
				.append(" ");
		sb.append("platformosversion=").append(platformOSVersion).append(",")
				.append(" ");
		sb.append("deviceid=").append(deviceId);

		// The application context must be an ApplicationHelper, or this cast throws
		// ClassCastException.
		boolean isLogin = ((ApplicationHelper) context.getApplicationContext())
				.isLogin();

		if (isLogin) {

			String dlxUserId = ((ApplicationHelper) context
					.getApplicationContext()).getCachedUserSecurity()
					.getUserID();

			String shortLivedPassword = ((ApplicationHelper) context
					.getApplicationContext()).getCachedUserSecurity()
					.getShortLivedPassword();

			String mvpdId = ((ApplicationHelper) context
					.getApplicationContext()).getCachedUserSecurity()
					.getMvpdid();

			// A missing MvpdId is sent as the guest affiliate of the current platform.
			if (mvpdId == null) {

				// A null MvpdId is replaced by "guests", which formatAffliateValue then maps to
				// the platform's guest affiliate, e.g. "encore" gives "ENCOREPLAY_guests".
				mvpdId = formatAffliateValue(GUESTS, platform);

			} else {
				mvpdId = formatAffliateValue(mvpdId, platform);
			}

			sb.append(", ");
			sb.append("DlxUserId=").append(dlxUserId).append(",").append(" ");
			sb.append("DlxToken=").append(shortLivedPassword).append(",")
					.append(" ");
			sb.append("MvpdId=").append(mvpdId);
		}

		// The secret is joined directly to the parameters with no separator, so the secret itself
		// never appears in the header, only in the hash input.
		String apiSecretWithParameters = apiSecret + sb.toString();
		String token;
		byte[] apiSecretWithParametersByteArray = null;
		try {
			// UTF-8 bytes of the secret and parameters, to be hashed
			apiSecretWithParametersByteArray = apiSecretWithParameters
					.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String signedHeader = null;
		String str = null;
		try {
			// If SHA-256 is unavailable, signedHeader stays null and the token ends with the text
			// "null".
			str = SHA256(apiSecretWithParametersByteArray);
			signedHeader = sb.toString() + ", " + "signature=" + str;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The final form is "PLAYAUTH1.0 x=" followed by the parameters, then ", signature=" and
		// the Base64 hash.
		token = "PLAYAUTH1.0 x=" + signedHeader;

		return token;
	}

	private static String formatAffliateValue(String mvpdId, String platform) {

		String temp = null;

		// Any MvpdId that contains "guests" is replaced by the current platform's guest affiliate,
		// so "STARZPLAY_guests" sent on "encore" becomes "ENCOREPLAY_guests"; other values pass
		// through unchanged. The match is case-sensitive.
		if (platform.equalsIgnoreCase("starz")) {

			if (mvpdId.contains(GUESTS)) {
				temp = STARZ_GUEST_AFFILIATE;
			}

		} else if (platform.equalsIgnoreCase("encore")) {

			if (mvpdId.contains(GUESTS))
				temp = ENCORE_GUEST_AFFILIATE;

		} else {
			// Moviplex As Default

			if (mvpdId.contains(GUESTS))
				temp = MOVIEPLEX_GUEST_AFFILIATE;

		}

		return temp != null ? temp : mvpdId;

	}

	/**
	 * Encoding with SHA_256
	 */
	private static String SHA256(byte[] apiSecretWithParametersByteArray)
			throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance(SHA_256);

		// The 32-byte digest is Base64-encoded without chunking, giving a single 44-character line
		// with padding.
		byte[] sha256Digested = md.digest(apiSecretWithParametersByteArray);
		// we need Base64 Encoded hash
		return new String(Base64.encodeBase64(sha256Digested, false));
	}

	private static String byteArrayToString(byte[] b) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// OR-ing with 0x100 forces three hex digits, so two-digit output keeps its leading
			// zero: byte -1 gives "1ff" and then "ff", while byte 5 gives "105" and then "05".
			sb.append(Integer.toHexString(b[i] & 0xFF | 0x100).substring(1, 3));
		}
		return sb.toString();
	}

	/**
	 * This returns the current Android release version as a number
	 */
	public static float getAPIVersion() {

		// 1.0 is returned when the release text does not parse as a float.
		float apiVersion = 1.0f;
		try {
			// Only the first three characters of the release, e.g. 4.4 from 4.4.2
			String release = Build.VERSION.RELEASE.substring(0,
					Math.min(3, Build.VERSION.RELEASE.length()));
			String value = "" + release;
			// For example, "4.4.2" is cut to "4.4" and gives 4.4, while "10" stays "10" and gives
			// 10.0.
			apiVersion = Float.valueOf(value);
		} catch (NumberFormatException nfe) {
			AppLogger.e(SecurityUtil.class.getSimpleName(), "Exception trying to getAPIVersion()", nfe);
		}

		return apiVersion;
	}

	/**
	 * Deliberately crashes the app with an ArithmeticException.
	 */
	public static int crashApp() {
		int a = 1 / 0;
		return a;
	}

}
