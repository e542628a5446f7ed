/*
 * Static checks for the API level and for URI completeness.
 */
package app.util;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public final class AppUtils {
    public static final AppUtils INSTANCE = new AppUtils();

    private AppUtils() {
    }

    public static final boolean isAndroid11OrLater() {
        // Above Q (API 29) means API 30, which is Android 11, or newer.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public static final boolean hasValidUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        // A path without a scheme, such as /sdcard/a.jpg, fails this check.
        return !TextUtils.isEmpty(uri.getPath()) && !TextUtils.isEmpty(uri.getScheme());
    }
}
