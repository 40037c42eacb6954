/*
 * Classifies the device screen by reading the size bits of the current configuration's
 * screenLayout. Each check masks screenLayout with SCREENLAYOUT_SIZE_MASK so other layout flags do
 * not disturb the comparison. getCurrentScreenSize returns that masked value unchanged, which
 * callers can compare against MessageCategory levels.
 */
package com.lormevio.d3.coresdk.android.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static int SCREENLAYOUT_SIZE_LARGE = 0x00000004;

    /**
     * Pairs a size label with a layout level; xlarge takes its level from this class's public
     * static field rather than from Configuration.
     */
    public enum MessageCategory {
        small("small", Configuration.SCREENLAYOUT_SIZE_SMALL),
        normal("normal", Configuration.SCREENLAYOUT_SIZE_NORMAL),
        large("large", Configuration.SCREENLAYOUT_SIZE_LARGE),
        xlarge("xlarge", ScreenUtils.SCREENLAYOUT_SIZE_LARGE);

        String value;
        int level;

        MessageCategory(String value, int level){
            this.value = value;
            this.level = level;
        }

        public String getValue(){
            return this.value;
        }

        public int getLevel(){
            return this.level;
        }
    }

    public static boolean isSmallScreen(Context context){
        // The mask drops the other screenLayout bits, such as long-screen flags, leaving only the
        // size category to compare.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isNormalScreen(Context context){
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isLargeScreen(Context context){
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLargeScreen(Context context){
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static int getCurrentScreenSize(Context context){
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
