/*
 * Reports whether the app runs as an instant app and caches the answer per application context,
 * with the shared static cache guarded by the class lock.
 */
package app.permission;

import android.content.Context;

import app.build.SdkVersion;

/**
 * Helper class for checking if the app is running as an instant app.
 */
public abstract class InstantAppChecker {
    public static Boolean cachedResult;
    public static Context cachedContext;

    /** Returns true if {@code context} is running as part of an Instant App. */
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A cached answer is reused only when the application context is the very same object; any
        // other context forces a fresh check that replaces the cache.
        if (cachedContext != null && cachedResult != null && cachedContext == applicationContext)
            return cachedResult;
        cachedResult = null;
        // When SdkVersion.isAtLeastO() holds, the package manager answers directly; otherwise the
        // app counts as instant exactly when the instant-apps runtime class can be loaded.
        if (SdkVersion.isAtLeastO())
            cachedResult = applicationContext.getPackageManager().isInstantApp();
        else {
            try {
                context.getClassLoader()
                        .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedResult = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                cachedResult = Boolean.FALSE;
            }
        }
        cachedContext = applicationContext;
        return cachedResult;
    }
}
