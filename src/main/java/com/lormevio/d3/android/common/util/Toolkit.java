package com.lormevio.d3.android.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.lormevio.d3.android.common.activity.SettingsActivity;
import com.lormevio.d3.android.common.activity.TabletSettingsActivity;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evlalio.android.Kit;
import com.evlalio.android.util.ImageCache;
import com.evlalio.util.Cache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides access to a set of commonly used tools through a singleton
 * instance. {@link #init(android.content.Context)} must be called before
 * first usage of this class.
 */
public final class Toolkit {

	/** The instance of this singleton class */
	private static Toolkit instance;

	/** Retrieves a singleton instance of this class. */
	public static Toolkit getInstance() {
		// Throws until init() has been called.
		if (instance == null)
			throw new IllegalStateException(
					"Call init() method before this call.");
		return instance;
	}

	/**
	 * Initializes the toolkit with the application context.
	 */
	public static void init(Context appContext) {
		// Kit must be initialized before the instance is built.
		Kit.init(appContext);
		instance = new Toolkit(appContext);
	}

	/** Releases all Toolkit elements and tools. */
	public static void destroy() {
		// Only the in-memory cache is cleared here. Kit.destroy() runs even when init() was never
		// called.
		if (instance != null) {
			if (instance.softCache != null)
				instance.softCache.clear();
			instance = null;
		}

		Kit.destroy();
	}

	// private constructor
	private Toolkit(Context ctx) {
		// The configuration is captured once at init and is not refreshed.
		this.ctx = ctx;
		this.cfg = ctx.getResources().getConfiguration();
	}
 
    /** The in-memory image cache. */
    private ImageCache softCache;
 
    /** The hybrid memory and disk image cache. */
    private Cache<String, BitmapDrawable> diskCache;
    
    /** Shortcut reference to the application context */
    private Context ctx;
    
    /**
     * Same value as Configuration.SCREENLAYOUT_SIZE_XLARGE.
     */
    public static final int SCREENLAYOUT_SIZE_XLARGE = 4;

    /** Shortcut reference to the application context configuration */
    private Configuration cfg;
    
    public Cache<String, BitmapDrawable> getSoftCache() {
       // Created on first call with 2 * 1024 * 1024 = 2,097,152 bytes.
       if (softCache == null)
          softCache = new ImageCache(2 * 1024 * 1024);
       return softCache;
    }
 
    public Cache<String, BitmapDrawable> getDiskCache() {
       // Created on first call with sizes 1,048,576 and 26,214,400 (1 MB and 25 MB).
       if (diskCache == null)
          diskCache = ImageCache.createHybridCache(1 * 1024 * 1024, 25 * 1024 * 1024);
       return diskCache;
    }	
    
	/**
	 * Provides the mobile or tablet settings {@link android.app.Activity} class based on
	 * {@link #shouldUseMobileSettings(android.app.Activity)}.
	 */
	public Class<?> getSettingsClass(FragmentActivity activity) {
		return !shouldUseMobileSettings(activity)
			? TabletSettingsActivity.class
			: SettingsActivity.class;
	}
	
	/** True if the device is not an extra large screen or is a Nook. */
	@SuppressWarnings("deprecation")
	public boolean shouldUseMobileSettings(Activity activity) {
		return !ApplicationHelper.isXLargeScreen(activity) || ApplicationHelper.isNook();
	}
	
	/**
	 * Returns the portal key from the resource manager, or the default one.
	 */
	public String getPortalKey() {
		// Falls back to "d3" when the resource manager is disabled.
		return ResourceManager.IS_RESOURCE_MANAGER_ENABLED ?
				ResourceManager.getResourceString(this.ctx, "drmPortalKey") : "d3";
	}
	
	/**
	 * Checks the availability of Google Play Services configuration.
	 * @param activity The current activity.
	 * @return True if the environment is already properly configured.
	 */
	public boolean checkGooglePlayServices(final Activity activity) {
		boolean success;
		
		// Check for Google Play services.
		final int ERROR_CONST = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		switch (ERROR_CONST) {
	        // success!
	        case ConnectionResult.SUCCESS:
	        	success = true; 
	        	break;
	        // error
	        default:
		        // The dialog is shown without waiting, so false is returned at once. Cancelling it
		        // finishes the activity.
		        final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(ERROR_CONST, activity, 0);
		        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		            @Override public void onCancel(DialogInterface dialogInterface) { activity.finish(); }
		        });
		        dialog.show();
		        success = false;
		}
		return success;
	}

	public boolean isCastEnabled() {
		return !Providers.isMovieplex() && ResourceManager.getResourceString(ctx, "cast_app_id") != null;
	}

	public boolean deviceSupportsGooglePlayServices() {
		boolean ret;
		
		// The value is a comma-separated list, and a Build.MODEL exactly equal to one of its
		// entries matches.
		String ignoreExclusion = ResourceManager.getResourceString(ctx, "googlePlayIgnoreExclusion");
		if (!android.text.TextUtils.isEmpty(ignoreExclusion)) {
			Set<String> ignoreExclusionSet = new HashSet<String>(Arrays.asList(ignoreExclusion.trim().split("\\s*,\\s*")));
			if (ignoreExclusionSet.contains(Build.MODEL)) {
				return true;
			}
		}
		
		// Checked after the model override, so a listed model on these manufacturers still returns
		// true.
		if (Build.MANUFACTURER.equals("Amazon") || Build.MANUFACTURER.equals("BN LLC")) {
			ret = false;
		} else {
			ret = true;
		}
		
		return ret;
	}
}
