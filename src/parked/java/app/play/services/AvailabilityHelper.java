/*
 * Exposes static pass-throughs to AvailabilityUtils for the remote context, remote resources, APK
 * version and availability status, plus a copy of its version constant. Each method forwards its
 * arguments and returns the result unchanged.
 */
package app.play.services;

import android.content.Context;
import android.content.res.Resources;

public abstract class AvailabilityHelper extends AvailabilityUtils {
    public static final int playServicesVersion = AvailabilityUtils.PLAY_SERVICES_VERSION_CODE;

    public static Context getContext(Context context) {
        return AvailabilityUtils.getRemoteContext(context);
    }

    public static Resources getResources(Context context) {
        return AvailabilityUtils.getRemoteResources(context);
    }

    public static int getPackageVersion(Context context) {
        return AvailabilityUtils.getApkVersion(context);
    }

    public static int getErrorCode(Context context, int i) {
        return AvailabilityUtils.getAvailabilityStatus(context, i);
    }
}
