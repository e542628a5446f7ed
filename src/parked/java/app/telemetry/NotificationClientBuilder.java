/*
 * Factory the notification API uses to build its NotificationServiceClient from the context,
 * looper, settings and callbacks it receives.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.OooOOO_2;

public final class NotificationClientBuilder extends com.google.android.gms.common.api.OooO00o_2.OooO00o_3 {

    @Override
    public final com.google.android.gms.common.api.OooO00o_2.OooO0o OooO0Oo(Context context, Looper looper, api.client.OooO0Oo_2 clientSettings, Object apiOptions, com.google.android.gms.common.api.internal.OooO0o connectionCallbacks, OooOOO_2 protoSerializerHolder) {
        // The cast throws ClassCastException if apiOptions has another type; null passes the cast.
        com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO0O0_2 args = (com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO0O0_2) apiOptions;
        return new NotificationServiceClient(context, looper, clientSettings, connectionCallbacks, protoSerializerHolder);
    }
}
