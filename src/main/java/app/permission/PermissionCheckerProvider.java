/*
 * Hands out one shared PermissionChecker, built lazily on the first request and reused afterwards,
 * with creation synchronized on the single INSTANCE.
 */
package app.permission;

import android.content.Context;

/**
 * Helper class for PermissionChecker, to provide a singleton PermissionChecker
 * instance.
 */
public class PermissionCheckerProvider {
    public static final PermissionCheckerProvider INSTANCE =
            new PermissionCheckerProvider();

    public PermissionChecker cachedChecker = null;

    public PermissionCheckerProvider() {
    }

    public static PermissionChecker getChecker(Context context) {
        return INSTANCE.getOrCreateChecker(context);
    }

    public final synchronized PermissionChecker getOrCreateChecker(Context context) {
        // Only the first call's context is used; contexts passed later are ignored once the
        // checker exists.
        if (cachedChecker == null) {
            // Prefers the application context for the long-lived checker and falls back to the
            // given context when that is null.
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
        	cachedChecker = new PermissionChecker(context);
        }
        return cachedChecker;
    }
}
