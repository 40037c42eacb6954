/*
 * Shows a shutdown error dialog and, when its button is pressed, resets the stored catalog update
 * state, records the crash time and ends the process. The dialog appears only when the activity is
 * not already finishing.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.ApiParsingUtils;
import com.alroto.android.util.AppLogger;

import java.util.Date;

public class CrashActivity extends Activity
{
    private static final String TAG = CrashActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "Something on CrashActivity", Log.DEBUG);
        super.onCreate(savedInstanceState);

        if(!isFinishing()) {
            View.OnClickListener yesClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ApplicationHelper) getApplication()).setCatalogUpdateDate(null);
                    ((ApplicationHelper) getApplication()).setCatalogUpdateMarker(false);
                    ApiParsingUtils.storeLastModifiedDate(CrashActivity.this, "");
                    SharedPreferences mPrefs = getSharedPreferences("CRASH_RECORDER",MODE_PRIVATE);
                    SharedPreferences.Editor ed = mPrefs.edit();
                    // Milliseconds since the epoch, saved as a string under CRASH_TIME in the
                    // private CRASH_RECORDER preferences.
                    ed.putString("CRASH_TIME", String.valueOf(new Date().getTime()));
                    // commit writes synchronously, so the value is saved before System.exit stops
                    // the process.
                    ed.commit();
                    System.exit(0);
                }
            };

            MessageBox messageBox = new MessageBox(this);
            // Only the confirm button gets a listener; null is passed as the last argument.
            messageBox.show(TextUtils.getString(this, R.string.shutdown_error_title), TextUtils.getString(this, R.string.shutdownMessage), TextUtils.getString(this, R.string.shutdownButton), yesClickListener, null);
        }
    }
}
