/*
 * Connection to the remote notification telemetry service, created by NotificationClientBuilder.
 * Its overrides give the inherited base class the service interface name and start action, the
 * features offered, and the way to wrap the returned binder. NotificationSender casts this
 * client's getService() result to NotificationServiceProxy, so OooOo0O must return that type.
 */
package app.telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.OooOOO_2;

import app.rpc.ApiFeatures;

public final class NotificationServiceClient extends api.client.OooO0o0_2 {

    public NotificationServiceClient(Context context, Looper looper, api.client.OooO0Oo_2 clientSettings, com.google.android.gms.common.api.internal.OooO0o connectionCallbacks, OooOOO_2 protoSerializerHolder) {

        // 449, the settings and the callbacks go straight to the base constructor; this class
        // keeps no state of its own.
        super(context, looper, 449, clientSettings, connectionCallbacks, protoSerializerHolder);
    }

    @Override // api.client.OooO0o0_2
    public final IInterface OooOo0O(IBinder iBinder) {
        IInterface iface;
        if (iBinder == null) {
            iface = null;
        } else {
            // A same-process binder returns its local object, which is reused when it is already a
            // NotificationServiceProxy; a remote binder gets a new proxy, and a null binder yields
            // null.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
            if (queryLocalInterface instanceof NotificationServiceProxy) {
                return (NotificationServiceProxy) queryLocalInterface;
            } else {
                return new NotificationServiceProxy(iBinder);
            }
        }
        return iface;
    }

    @Override // api.client.OooO0o0_2
    public final Feature[] OooOoO0() {
        return ApiFeatures.telemetryFeatures;
    }

    @Override // api.client.OooO0o0_2
    public final String Oooo0() {
        return "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService";
    }

    @Override // api.client.OooO0o0_2
    public final String Oooo0O0() {
        return "com.google.android.gms.common.telemetry.notification.service.START";
    }

    @Override // api.client.OooO0o0_2
    public final int OooOOOo() {
        return 253600000;
    }

    @Override // api.client.OooO0o0_2
    public final boolean Oooo0o() {
        return true;
    }
}
