/*
 * Creates broadcast pending intents and holds a flag value that depends on the Android version of
 * the device.
 */
package cloudmessaging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntents {

    public static final int MUTABLE_FLAG;

    // The request code is not passed on; every broadcast uses request code 0.
    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    static {
        int androidApiLevel = Build.VERSION.SDK_INT;
        // Set once when the class loads: 33554432 on API level 31 or higher, and 0 below that, for
        // example on API 30.
        MUTABLE_FLAG = androidApiLevel  >= 31 ? PendingIntent.FLAG_MUTABLE: 0;
    }
}
