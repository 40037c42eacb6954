/*
 * Uncaught-exception handler that reports the throwable, opens the crash screen in a new task and
 * then ends the process.
 */
package com.lormevio.d3.android.common.util;

import android.content.Context;
import android.content.Intent;

import com.lormevio.d3.android.common.activity.CrashActivity;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.alroto.android.util.AppLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    private final Context mContext;

    public CrashHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ReportingUtil.leaveBreadcrumb(TAG, ex.getMessage());
        ReportingUtil.logHandledException(ex);
        AppLogger.d(TAG, "Unhandled Exception caught" + ex.getMessage());
        ex.printStackTrace();
        Intent intent = new Intent(mContext, CrashActivity.class);
        // NEW_TASK lets the activity start from a context that may not be an Activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // The process ends with exit status 10 right after the start is requested; no previously
        // installed handler is called.
        System.exit(10);
    }

}
