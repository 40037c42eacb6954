/*
 * Static helpers that describe the running Android device: device type, model, OS name, release
 * and SDK numbers, the secure Android ID, and whether seeking is allowed. Most values come
 * straight from Build constants, while the device type comes from the telephony service of the
 * given Context.
 */
package com.lormevio.d3.coresdk.android.api.response;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Platform {
   /**
    * The two values differ in case, "handset" and "Tablet", so compare them exactly as written.
    */
   public static final String TYPE_HANDSET = "handset";
   public static final String TYPE_TABLET = "Tablet";

   private static int landscape_width_bound = 800;

   /**
    * Models for which allowSeek returns false; the match against Build.MODEL is exact and
    * case-sensitive.
    */
   private static final Set<String> SeekDisabled = new HashSet<String>(Arrays.asList("KFTT"));

   public static String getTypeForPlayback(final Context context) {
      return getTypeForFeedback(context);
   }

   public static String getModelNameForPlayback() {
      return Build.MODEL;
   }

   public static String getTypeForFeedback(final Context context) {
      final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      /**
       * PHONE_TYPE_NONE == Tablet.
       *
       * PHONE_TYPE_NONE = 0
       * PHONE_TYPE_GSM = 1
       * PHONE_TYPE_CDMA = 2
       * PHONE_TYPE_SIP = 3
       */
      final boolean isTablet = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;

      // A device without a phone radio reports PHONE_TYPE_NONE and is labelled Tablet, so a tablet
      // with a phone radio counts as a handset.
      return isTablet ? Platform.TYPE_TABLET : Platform.TYPE_HANDSET;
   }

   public static String getOSForChromecast() {return "Chrome"; }

   public static String getOS() {return "Android"; }

   public static String getVersion() { return Build.VERSION.RELEASE; }

   public static String getVersionSDK() { return Build.VERSION.SDK; } // deprecated

   public static int getVersionSDK_INT() { return Build.VERSION.SDK_INT; }

   public static String getDeviceID(final Context context) {
      return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

   }

   public static String getManufacturer() { return Build.MANUFACTURER; }

   /**
    * Builds one line such as "Ma:<maker>  Mo:<model> sdk:<level>  v:<release>", with two spaces
    * before Mo and v and one before sdk.
    */
   public static String getDeviceInfo() {
      final StringBuilder sb = new StringBuilder();

      sb.append("Ma:");
      sb.append(Build.MANUFACTURER);
      sb.append("  Mo:");
      sb.append(Build.MODEL);
      sb.append(" sdk:");
      sb.append(Build.VERSION.SDK_INT);
      sb.append("  v:");
      sb.append(Build.VERSION.RELEASE);

      return sb.toString();
   }

   /**
    * certain devices have seek disabled- check our hard coded list
    *
    * @return boolean: flag to indicate seek is allowed
    */
   public static boolean allowSeek() {
      // True for any model not in the set, so every device outside that list may seek.
      return !SeekDisabled.contains(Build.MODEL);
   }
}
