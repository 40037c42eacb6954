/*
 * Keeps two values in the private SharedPreferences file "d3_parsing_pref": a last-modified date
 * string and a refresh rate in hours. The date reader returns the stored date reformatted into a
 * GMT, English-locale text pattern, and the rate reader returns the stored int. Every method
 * catches all exceptions and only logs them, so callers get defaults instead of errors.
 */
package com.lormevio.d3.coresdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormevio.d3.coresdk.common.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class ApiParsingUtils extends CommonUtils {
	private static final String TAG = "ApiParsingUtils";

	/**
	 * Locale.US keeps day and month abbreviations in English whatever the device locale is.
	 */
	private static final SimpleDateFormat is_modified_since_format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);

	private final static String D3_PARSING_PREF = "d3_parsing_pref";
	private final static String LAST_MODIFIED_DATE = "last_modified_date";
	private final static String REFRESH_RATE_IN_HOURS = "refresh_rate_in_hours";

	public static void storeLastModifiedDate(Context context, String lastModifiedDate) {
		try {
			SharedPreferences mPrefs = context.getSharedPreferences(D3_PARSING_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putString(LAST_MODIFIED_DATE, lastModifiedDate);
			// commit writes synchronously and returns a success flag, which is ignored here.
			ed.commit();
			D3Log.d(TAG, "store LastModifiedDate: " + lastModifiedDate);
		} catch (Exception e) {
			D3Log.e(TAG, "Unable to store LastModifiedDate");
		}
	}

	/**
	 * Returns null both when nothing is stored and when the stored text cannot be parsed by
	 * from_format, which is inherited from CommonUtils.
	 */
	public static String retreiveIsModifiedSinceDate(Context context) {
		String lastModified = null;
		try {
			SharedPreferences mPrefs = context.getSharedPreferences(D3_PARSING_PREF, Context.MODE_PRIVATE);
			String lastMod = mPrefs.getString(LAST_MODIFIED_DATE, null);
			if (lastMod != null) {
				// The zone is set on the shared static formatter on each call, before formatting,
				// so the output is in GMT.
				is_modified_since_format.setTimeZone(TimeZone.getTimeZone("GMT"));
				lastModified = is_modified_since_format.format(from_format.parse(lastMod));
			}

			D3Log.d(TAG, "retreived LastModifiedDate: " + lastModified);
		} catch (Exception e) {
			D3Log.e(TAG, "Unable to restore LastModifiedDate as IsModifiedSinceDate: " + e.getMessage(), e);
		}

		return lastModified;
	}

	public static void storeRefreshRateInHours(Context context, int refreshRateInHours) {
		try {
			SharedPreferences mPrefs = context.getSharedPreferences(D3_PARSING_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putInt(REFRESH_RATE_IN_HOURS, refreshRateInHours);
			ed.commit();

			D3Log.d(TAG, "store RefreshRateInHours: " + refreshRateInHours);
		} catch (Exception e) {
			D3Log.e(TAG, "Unable to store RefreshRateInHours: " + e.getMessage(), e);
		}
	}

	public static int retreiveRefreshRateInHours(Context context) {
		// -1 means nothing is stored, and it is also returned when reading fails.
		int refreshRateInHours = -1;
		try {
			SharedPreferences mPrefs = context.getSharedPreferences(D3_PARSING_PREF, Context.MODE_PRIVATE);
			refreshRateInHours = mPrefs.getInt(REFRESH_RATE_IN_HOURS, -1);

			D3Log.d(TAG, "retreived RefreshRateInHours: " + refreshRateInHours);
		} catch (Exception e) {
			D3Log.e(TAG, "Unable to restore RefreshRateInHours");
		}

		return refreshRateInHours;
	}
}
