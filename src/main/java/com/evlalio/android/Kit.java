package com.evlalio.android;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. {@link #init(Context)}
 * must run before the getters are used.
 */
public final class Kit {

    private static Context appContext;

    private Kit() {
    }

    /**
     * Keeps the application context of ctx, never an activity, so nothing is leaked.
     */
    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    /**
     * Forgets the context. The getters fail until init runs again.
     */
    public static void destroy() {
        appContext = null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Same as Context.getSystemService on the application context.
     */
    public static Object getSystemService(String name) {
        return appContext.getSystemService(name);
    }
}
