/*
 * Factory the telemetry API uses to build its TelemetryServiceClient, passing the per-client
 * ExtraArgsProvider through as the API options.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.OooOOO_2;

import api.client.ExtraArgsProvider;

public final class TelemetryClientBuilder extends com.google.android.gms.common.api.OooO00o_2.OooO00o_3 {

    @Override
    public final com.google.android.gms.common.api.OooO00o_2.OooO0o OooO0Oo(Context context, Looper looper, api.client.OooO0Oo_2 clientSettings, Object apiOptions, com.google.android.gms.common.api.internal.OooO0o connectionCallbacks, OooOOO_2 protoSerializerHolder) {
        // apiOptions must be an ExtraArgsProvider or null; any other type throws
        // ClassCastException here.
        ExtraArgsProvider extraArgsProvider = (ExtraArgsProvider) apiOptions;
        return new TelemetryServiceClient(context, looper, clientSettings, extraArgsProvider, connectionCallbacks, protoSerializerHolder);
    }
}
