package com.lormevio.d3.coresdk.android.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evlalio.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * none - logging is disabled. verbose - display logging as much as possible debug - displays debug messages and anything above
 * information - display informative messages and below warn - display warning messages and below error - display only error
 * messages
 *
 */
public final class D3Log {

    /**
     * Created eagerly, so the static methods never see a null instance.
     */
    private static final D3Log instance = new D3Log();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The client logging level.
     */
    private Level clientLevel = Level.Verbose;


    private D3Log() {
    }

    /**
     * Sets the current client logging level.<br>
     * <b>NOTE:</b> does the same as {@link #setClientLevel(Level)}
     *
     * @param level The new client logging level.
     */
    public static void setLevel(Level level) {
        // Same effect as setClientLevel.
        setClientLevel(level);
    }

    /**
     * Sets the current client logging level.
     *
     * @param level The new client logging level.
     */
    public static void setClientLevel(Level level) {
        // A null level maps to None, which turns off all local logging.
        instance.clientLevel = Utils.defaultIfNull(level, Level.None);
    }

    /**
     * Gets the current client logging level.
     *
     * @return The client logging level.
     */
    public static Level getClientLevel() {
        return instance.clientLevel;
    }

    /**
     * Checks if logging is allowed for a level.
     *
     * @param level The {@link Level}
     * @return <code>true</code> if allowed, otherwise <code>false</code>.
     */
    public static boolean allowLog(Level level) {
        return instance.clientLevel.log(level);
    }

    /**
     * Calls the <code>Log.v</code> function only if the current log level allows<br/>
     * <b>NOTE:</b> Although the log level is checked by this function, consider wrapping calls to <code>Log.v</code>
     * with a call to {@link #allowLog(Level)} with the specified level.
     **/
    public static void v(String tag, String msg) {
        if (instance.clientLevel.log(Level.Verbose)) {
            Log.v(tag, msg);
        }
    }

    /**
     * Calls the <code>Log.d</code> function only if the current log level allows<br/>
     * <b>NOTE:</b> Although the log level is checked by this function, consider wrapping calls to <code>Log.d</code>
     * with a call to {@link #allowLog(Level)} with the specified level.
     **/
    public static void d(String tag, String msg) {
        if (instance.clientLevel.log(Level.Debug)) {
            Log.d(tag, msg);
        }
    }

    /**
     * Calls the <code>Log.i</code> function only if the current log level allows<br/>
     * <b>NOTE:</b> Although the log level is checked by this function, consider wrapping calls to <code>Log.i</code>
     * with a call to {@link #allowLog(Level)} with the specified level.
     **/
    public static void i(String tag, String msg) {
        if (instance.clientLevel.log(Level.Info)) {
            Log.i(tag, msg);
        }
    }

    /**
     * Calls the <code>Log.w</code> function only if the current log level allows<br/>
     * <b>NOTE:</b> Although the log level is checked by this function, consider wrapping calls to <code>Log.w</code>
     * with a call to {@link #allowLog(Level)} with the specified level.
     **/
    public static void w(String tag, String msg) {
        if (instance.clientLevel.log(Level.Warn)) {
            Log.w(tag, msg);
        }
    }

    /**
     * Calls the <code>Log.w</code> function only if the current log level allows<br/>
     * <b>NOTE:</b> Although the log level is checked by this function, consider wrapping calls to <code>Log.w</code>
     * with a call to {@link #allowLog(Level)} with the specified level.
     **/
    public static void w(String tag, String msg, Throwable err) {
        if (instance.clientLevel.log(Level.Warn)) {
            Log.w(tag, msg, err);
        }
    }

    /**
     * Calls the <code>Log.e</code> function only if the current log level allows<br/>
     * <b>NOTE:</b> Although the log level is checked by this function, consider wrapping calls to <code>Log.e</code>
     * with a call to {@link #allowLog(Level)} with the specified level.
     **/
    public static void e(String tag, String msg) {
        // Every call of this overload goes to Crashlytics, even when the level is None. The
        // overload with a Throwable does not.
        Crashlytics.log(tag + "_" + msg);
        if (instance.clientLevel.log(Level.Error)) {
            Log.e(tag, msg);
        }
    }

    /**
     * Calls the <code>Log.e</code> function only if the current log level allows<br/>
     * <b>NOTE:</b> Although the log level is checked by this function, consider wrapping calls to <code>Log.e</code>
     * with a call to {@link #allowLog(Level)} with the specified level.
     **/
    public static void e(String tag, String msg, Throwable err) {
        if (instance.clientLevel.log(Level.Error)) {
            Log.e(tag, msg, err);
        }
    }

    /**
     * Shutdown method to remove Logging resources.
     */
    public void shutdown() {
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdown();
        }
    }

    /**
     * Priorities use the android.util.Log constants. A higher value means a more severe message.
     */
    public static enum Level {
        Verbose(Log.VERBOSE),
        Debug(Log.DEBUG),
        Info(Log.INFO),
        Warn(Log.WARN),
        Error(Log.ERROR),
        Assert(Log.ASSERT),
        /**
         * 8 is above every Log constant, so no message priority reaches it.
         */
        None(8); // no log allowed

        public final int priority;

        private Level(int priority) {
            this.priority = priority;
        }

        boolean log(Level l) {
            // Compares the message priority with the configured threshold. For example, at Warn
            // (5), Info (4) is dropped and Error (6) is logged.
            return l.priority >= this.priority;
        }
    }
}
