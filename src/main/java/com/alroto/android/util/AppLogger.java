/*
 * Routes app logging through android.util.Log, with AppConfig's dev-mode flag deciding what is
 * printed. Outside dev mode only WARN and above pass. Error-level messages also leave a reporting
 * breadcrumb. The three-argument e also reports a Throwable as a handled exception and appends its
 * stack trace.
 */
package com.alroto.android.util;

import android.util.Log;

import com.lormevio.d3.android.common.reporting.ReportingUtil;

public class AppLogger {

	private AppLogger() {
	}

	public static void log(String tag, String msg, int logLevel) {
		if (canShowMessage(logLevel))
		{
			if (msg != null)
			{
				if (logLevel == Log.ERROR)
					ReportingUtil.leaveBreadcrumb(tag, msg); // leave a breadcrumb
				// for error logs
				// (Info, Warning, Debug logs are not tracked)
				Log.println(logLevel, tag, msg);
			}
		}
	}

	/**
	 * Android levels ascend from VERBOSE 2 through INFO 4 to WARN 5 and ERROR 6, so "above INFO"
	 * keeps WARN, ERROR and ASSERT.
	 */
	private static boolean canShowMessage(int logLevel) {
		boolean result = false;
		if (!AppConfig.getInstance().isDevMode()) {
			// don't show verbose, debug or info outside dev mode
			if (logLevel > Log.INFO) {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}

	public static void e(String tag, String msg, Object exc) {
		String excMsg = "";
		// A non-Throwable exc is ignored, and only the message is logged.
		if (exc != null && exc instanceof Throwable)
		{
			ReportingUtil.logHandledException((Throwable) exc); // report errors with exceptions
			excMsg = "\n" + Log.getStackTraceString((Throwable) exc);
		}
		log(tag, msg + excMsg, Log.ERROR);
	}

	public static void d(String tag, String msg) {
		log(tag, msg, Log.DEBUG);
	}
	public static void i(String tag, String msg) {
		log(tag, msg, Log.INFO);
	}

	public static void w(String tag, String msg) {
		log(tag, msg, Log.WARN);
	}

	public static void e(String tag, String msg) {
		log(tag, msg, Log.ERROR);
	}

	/**
	 * Writes to System.out, not Log, and only in dev mode.
	 */
	public static void println(String msg) {
		if (AppConfig.getInstance().isDevMode() && msg != null) {
			System.out.println(msg);
		}
	}

}
