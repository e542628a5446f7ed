/*
 * Builder registered with AppSet.API that creates an AppSetClientImpl for each connection, passing
 * through the context, looper, settings and listeners.
 */
package appset;

import android.content.Context;
import android.os.Looper;

import api.client.ClientSettings;
import com.google.android.gms.common.api.OooO00o_2;
import com.google.android.gms.common.api.internal.OooO0o;
import com.google.android.gms.common.api.internal.OooOOO_2;

public final class AppSetClientFactory extends OooO00o_2.OooO00o_3 {
    @Override
    public final OooO00o_2.OooO0o OooO0Oo(Context context, Looper looper, ClientSettings settings, Object options, OooO0o connectionCallbacks, OooOOO_2 failedListener) {
        options = (OooO00o_2.OooO0Oo_2.OooO0O0_2) options;
        // Each call builds a fresh client, so no connection state is shared between calls.
        return new AppSetClientImpl(context, looper, settings, connectionCallbacks, failedListener);
    }
}
