/*
 * Client builder that LocationClient passes into its API object. OooO0Oo creates a new
 * LocationClient2 from the given context, looper, client settings, connection callbacks and
 * connection-failed listener.
 */
package app.location;

import android.content.Context;
import android.os.Looper;

import api.client.ClientSettings;

public final class LocationClientFactory
        extends com.google.android.gms.common.api.OooO00o_2.OooO00o_3 {

    @Override
    public final com.google.android.gms.common.api.OooO00o_2.OooO0o OooO0Oo(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object options,
            com.google.android.gms.common.api.internal.OooO0o callbacks,
            com.google.android.gms.common.api.internal.OooOOO_2 connectionFailedListener) {
        com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO0O0_2 callbackSettings =
                (com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO0O0_2) options;
        // Each call builds a separate LocationClient2; nothing is cached here. The options object
        // does not reach the client.
        return new LocationClient2(context, looper, clientSettings, callbacks, connectionFailedListener);
    }
}
