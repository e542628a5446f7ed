/*
 * Builds activity PendingIntents with the caller's flags passed through unchanged, so callers must
 * combine mutableFlag in themselves.
 */
package app.rpc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntents {
    /**
     * Zero on devices below API 31, so combining it there changes nothing.
     */
    public static final int mutableFlag = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
