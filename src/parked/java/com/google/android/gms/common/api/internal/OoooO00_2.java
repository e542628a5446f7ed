/*
 * Dispatches messages on the given looper to the stored client: what 1 calls OooOo0O and what 2
 * calls OooOo0. Any other id is logged as a warning and dropped.
 */
package com.google.android.gms.common.api.internal;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.rpc.MainLooperHandler;
import java.util.Objects;

public final class OoooO00_2 extends MainLooperHandler {
    public final OoooO0O_2 OooO0O0;

    public OoooO00_2(OoooO0O_2 apiClient, Looper looper) {
        super(looper);
        // Fails at construction, not at the first message, when the client is null.
        Objects.requireNonNull(apiClient);
        this.OooO0O0 = apiClient;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                OooO0O0.OooOo0O();
                break;
            case 2:
                OooO0O0.OooOo0();
                break;
            default:
                // 31 is only the builder's initial capacity.
                StringBuilder sb = new StringBuilder(31);
                sb.append("Unknown message id: ");
                sb.append(message.what);
                Log.w("GoogleApiClientImpl", sb.toString());
                break;
        }
    }
}
