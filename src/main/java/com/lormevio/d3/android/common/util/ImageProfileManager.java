/*
 * Chooses which image size profile the app uses, based on device type and screen size.
 * initialize() reads the bundled image_profiles raw resource through ImageConfigParser and keeps
 * the configurations whose type names the current device type. It wraps the chosen configuration
 * in a ScreenSizeImageProfile. The single lazily created instance holds that profile, and
 * getCurrentProfile() fails until initialize() has run.
 */
package com.lormevio.d3.android.common.util;

import android.content.Context;
import android.graphics.Point;

import com.lormevio.d3.android.common.util.images.ImageConfiguration;
import com.lormevio.d3.android.common.util.images.ImageConfigurationArrayList;
import com.lormevio.d3.android.common.util.images.ScreenSizeImageProfile;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.catalog.core.domain.ImageProfile;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.evlalio.util.ParseException;
import com.alroto.android.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class ImageProfileManager {

    private static final String TAG = ImageProfileManager.class.getSimpleName();

    private ImageProfile currentProfile;
    private static ImageProfileManager imageProfileManager;

    private ImageProfileManager() {

    }

    /**
     * Throws IllegalAccessError rather than returning null, so callers such as ImageHelper fail at
     * once if initialization was skipped.
     */
    public ImageProfile getCurrentProfile() {
        if (currentProfile == null) {
            throw new IllegalAccessError("Image manager has not been initialized");
        }
        return currentProfile;
    }

    public static ImageProfileManager getInstance() {
        if (imageProfileManager == null) {
            imageProfileManager = new ImageProfileManager();
        }
        return imageProfileManager;
    }

    public void initialize() {
        D3Utils d3Utils = D3Utils.getInstance();
        Point screenSize = d3Utils.getScreenSize();
        D3Utils.DeviceType deviceType = d3Utils.getDeviceType();
        // The shorter screen side is compared with each profile's minimum dimension, so
        // orientation does not affect the choice.
        int deviceMin = Math.min(screenSize.x, screenSize.y);
        ImageConfiguration currentImageProfiles = null;
        final ArrayList<ImageConfiguration> imageProfilesList = getImageConfigurations();
        if (imageProfilesList != null) {
            for (ImageConfiguration imageProfiles : imageProfilesList) {
                // valueOf throws IllegalArgumentException for a type string that names no
                // DeviceType.
                if (D3Utils.DeviceType.valueOf(imageProfiles.type.toUpperCase()) == deviceType) {
                    if (currentImageProfiles == null) {
                        currentImageProfiles = imageProfiles;
                    } else {
                        // The first matching profile is kept unless a later one is at least the
                        // device's short side and smaller than the current pick. E.g. with a short
                        // side of 1080 and profiles in order 1440, 1200, 720, the result is 1200,
                        // since 720 is too small.
                        int profileMin = imageProfiles.getMinDimension();
                        // Check if a more suitable profile for the device.
                        if (profileMin >= deviceMin &&
                                profileMin < currentImageProfiles.getMinDimension()) {
                            currentImageProfiles = imageProfiles;
                        }
                    }
                }
            }
        }
        // If the list is null or nothing matched, a null configuration is passed to the wrapper.
        currentProfile = new ScreenSizeImageProfile(currentImageProfiles);
        AppLogger.i(TAG,"Using Image Profile :- " + currentProfile.getConfigurationName());
    }

    private ArrayList<ImageConfiguration> getImageConfigurations() {
        Context context = D3Utils.getInstance().getApplicationContext();

        Reader bufferedReader = new InputStreamReader(context.getResources().openRawResource(R.raw.image_profiles));

        final BufferedReader buffree = new BufferedReader(bufferedReader);

        final ImageConfigParser imageProfilesParser = new ImageConfigParser(ImageConfigurationArrayList.class);

        ImageConfigurationArrayList imageProfilesList = null;

        // Only ParseException is caught and logged, leaving the result null; the reader is closed
        // in every case.
        try {
            imageProfilesList = imageProfilesParser.parse(buffree);
        } catch (ParseException e) {
            AppLogger.e(TAG, "initialize() exception" + e);
        } finally {
            try {
                buffree.close();
            } catch (IOException e) {
                AppLogger.e(TAG, "initialize() close exception" + e);
            }
        }
        return imageProfilesList;
    }
}
