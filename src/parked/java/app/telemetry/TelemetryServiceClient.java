/*
 * Connection to the remote client telemetry service, created by TelemetryClientBuilder. Its
 * overrides give the inherited base class the interface name and start action to bind with, the
 * features offered, and the binder wrapper. They also supply a Bundle built from the
 * ExtraArgsProvider it keeps. TelemetryDataSender casts getService() to TelemetryServiceProxy,
 * which OooOo0O supplies.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.OooOOO_2;

import api.client.ExtraArgsProvider;
import app.rpc.ApiFeatures;

public final class TelemetryServiceClient extends api.client.OooO0o0_2 {

    /**
     * Used on every OooOooO call; a null provider makes that call throw NullPointerException.
     */
    public final ExtraArgsProvider extraArgsProvider;

    public TelemetryServiceClient(Context context, Looper looper, api.client.OooO0Oo_2 clientSettings, ExtraArgsProvider extraArgsProvider, com.google.android.gms.common.api.internal.OooO0o connectionCallbacks, OooOOO_2 protoSerializerHolder) {

        super(context, looper, 270, clientSettings, connectionCallbacks, protoSerializerHolder);
        this.extraArgsProvider = extraArgsProvider;
    }

    @Override // api.client.OooO0o0_2
    public final IInterface OooOo0O(IBinder iBinder) {
        IInterface iface;
        if (iBinder == null) {
            iface = null;
        } else {
            // A same-process binder returns its local object, which is reused when it is already a
            // TelemetryServiceProxy; otherwise a new proxy wraps the binder, and a null binder
            // yields null.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (queryLocalInterface instanceof TelemetryServiceProxy) {
                return (TelemetryServiceProxy) queryLocalInterface;
            } else {
                return new TelemetryServiceProxy(iBinder);
            }
        }
        return iface;
    }

    @Override // api.client.OooO0o0_2
    public final Feature[] OooOoO0() {
        return ApiFeatures.telemetryFeatures;
    }

    @Override // api.client.OooO0o0_2
    public final Bundle OooOooO() {
        return extraArgsProvider.toBundle();
    }

    @Override // api.client.OooO0o0_2
    public final String Oooo0() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override // api.client.OooO0o0_2
    public final String Oooo0O0() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override // api.client.OooO0o0_2
    public final int OooOOOo() {
        return 203400000;
    }

    @Override // api.client.OooO0o0_2
    public final boolean Oooo0o() {
        return true;
    }
}
