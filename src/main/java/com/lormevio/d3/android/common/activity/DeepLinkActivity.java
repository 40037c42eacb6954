/*
 * Handles an incoming link URI. It parses the contentId and referrer query parameters, stores them
 * with the action and URI in a DeepLinkDTO on AppConfig, sends the link data to Mixpanel, then
 * forwards and finishes. When the app appears to be running already, it opens MovieInfoActivity
 * directly with the link. Otherwise it starts SplashScreenActivity with no extras, so the stored
 * DTO is what carries the link onward. Whether the app counts as running is decided by scanning
 * the running tasks and comparing with a flag saved by the previous check.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.util.List;

public class DeepLinkActivity extends Activity {
    private static final String TAG = DeepLinkActivity.class.getSimpleName();

    private String referrer;
    private int contentId;
    private DeepLinkDTO deepLinkDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            try {
                // A missing contentId parameter reaches parseInt as null, which also throws
                // NumberFormatException, so both missing and non-numeric ids end the activity
                // here.
                contentId = Integer.parseInt(data.getQueryParameter("contentId"));
            } catch (NumberFormatException e) {
                AppLogger.println(TAG + " invalid contentId in deep link: " + data);
                finish();
                return;
            }
            referrer =   data.getQueryParameter("referrer");

            deepLinkDTO = new DeepLinkDTO();
            deepLinkDTO.setIntentAction(intent.getAction());
            deepLinkDTO.setContentId(contentId);
            deepLinkDTO.setReferrer(referrer);
            deepLinkDTO.setUri(data);

            AppConfig appConfig = AppConfig.getInstance();
            appConfig.setDeepLinkDTO(deepLinkDTO);
            MixpanelHelper.getHelperInstance().sendDeepLinkData(deepLinkDTO);

            AppConfig.getInstance().setHasShownChromecastDialog(false);

            navigateToAppFromDeepLink(data);
        }
    }

    private void navigateToAppFromDeepLink(Uri data) {
        if (isAppInForeground()) {
            Intent movieInfoIntent = new Intent(this, MovieInfoActivity.class);
            movieInfoIntent.setData(data);
            // The key is the literal "contentId", not a MovieInfoActivity EXTRAS name.
            movieInfoIntent.putExtra("contentId", contentId);
            startActivity(movieInfoIntent);
            finish();
        } else {
            Intent splashActivityIntent = new Intent(this, SplashScreenActivity.class);
            startActivity(splashActivityIntent);
            finish();
        }
    }

    private boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(Integer.MAX_VALUE);
        // Result of the previous deep-link check, read before it is overwritten below.
        boolean cachedForegroundState = getForegroundState();
        boolean inForeground = false;
        if (list != null) {
            for (ActivityManager.RunningTaskInfo ar : list) {
                String baseActivityMovie = ar.baseActivity.toString();
                String topActivityMovie = ar.topActivity.toString();
                AppLogger.println(TAG + "  baseActivity is: " + baseActivityMovie);
                AppLogger.println(TAG + "  topActivity is: " + topActivityMovie);
                // Any task whose base activity contains HomeActivity counts, while a
                // MovieInfoActivity base counts only when the previous check was false. For
                // example, a first link with MovieInfoActivity as the base reads false, saves true
                // and opens MovieInfoActivity. A second link from the same task then reads true
                // and returns false, so it goes to the splash screen unless a HomeActivity task is
                // present.
                if(baseActivityMovie.contains("HomeActivity") || (baseActivityMovie.contains("MovieInfoActivity") && !cachedForegroundState)) {
                    inForeground = true;
                }
            }
        }
        // Saved on every call, so the next call's MovieInfoActivity rule depends on this result.
        saveForegroundState(inForeground);
        AppLogger.println(TAG + " inForeground is: " + inForeground);
        return inForeground;
    }

    private void saveForegroundState(boolean foreground) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("foregroundState", foreground);
        editor.commit();
    }

    private boolean getForegroundState() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false before the first save.
        return sharedPreferences.getBoolean("foregroundState", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
