package com.alroto.android.util;

import android.content.Context;
import android.content.res.Resources;

import com.lormevio.d3.android.program.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Handles various loading social media configuration properties
 *
 */
public class SocialMediaProps {
	private static String TAG = SocialMediaProps.class.getSimpleName();
	private static Properties properties;

	private SocialMediaProps() {
		// This private constructor is needed to avoid accidental instantiation.
	}

	/**
	 * Load all values into properties object.
	 *
	 * <p>
	 *  The getters only call this while no properties have been loaded yet.
	 * </p>
	 *
	 * @param context Context
	 */
	private static void loadProperties(Context context) {
		// properties is assigned before load, so a failed read leaves a non-null, possibly partial
		// object. Later getters then never retry.
		try {
			// Read from raw storage location
			int id;

			id = R.raw.store;

			InputStream propertyStream = context.getResources().openRawResource(id);
			try {
				// Create an empty properties file object
				properties = new Properties();

				// Read property file
				properties.load(propertyStream);
			} finally {
				propertyStream.close();
			}

		} catch (Resources.NotFoundException nfe) {
			// When the resource is missing, properties stays null and the getters' getProperty
			// calls will throw.
			AppLogger.e(TAG, "Did not find raw resource: " + nfe);
		} catch (IOException ioe) {
			AppLogger.e(TAG, "Failed to open microlog property file");
		}
	}
	
	/**
	 * Gets the facebook api key
	 * @param context Context
	 * @return facebook api key
	 */
	public static String getFacebookApiKey(Context context) {
		// The first getter call loads the file once, and every key is then read from that same
		// Properties object.
		if (properties == null) {
			loadProperties(context);
		}
		return properties.getProperty("facebook.api.key");
	}

	/**
	 * Gets the url for short link generation
	 * @param context Context
	 * @return short url
	 */
	public static String getShortUrl(Context context) {
		if (properties == null) {
			loadProperties(context);
		}
		return properties.getProperty("short.url");
	}

	/**
	 * Gets the redirect url
	 * @param context Context
	 * @return redirect url
	 */
	public static String getRedirectUrl(Context context) {
		if (properties == null) {
			loadProperties(context);
		}
		return properties.getProperty("redirect.url");
	}
}
