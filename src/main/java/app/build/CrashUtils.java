/*
 * reportToDropBox checks its two arguments and returns false on every path. It logs any Exception
 * those checks raise.
 */
package app.build;

import android.content.Context;
import android.util.Log;

import api.client.Preconditions;

public abstract class CrashUtils {
    /**
     * Each prefix ends in a dot, so "java." matches java.lang names but not javax ones.
     */
    public static final String[] crashPackagePrefixes = {"android.", "com.android.", "dalvik.", "java.", "javax."};

    public static boolean reportToDropBox(Context context, Throwable throwable) {
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(throwable);
            return false;
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
            return false;
        }
    }
}
