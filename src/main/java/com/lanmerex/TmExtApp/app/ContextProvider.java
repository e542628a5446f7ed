package com.lanmerex.TmExtApp.app;

import android.content.Context;

/**
 * Holds the application context for the in-house SDK, which reaches it statically (prefs, network
 * monitor, uploads, resource strings). The application sets it once at start-up.
 */
public final class ContextProvider {

    private static volatile Context context;

    private ContextProvider() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context get() {
        Context ctx = context;
        if (ctx == null) {
            throw new IllegalStateException("ContextProvider.init has not run");
        }
        return ctx;
    }
}
