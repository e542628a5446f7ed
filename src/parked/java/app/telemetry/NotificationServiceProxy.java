/*
 * Client side of the remote notification telemetry interface, writing one zab per call into a
 * request parcel.
 */
package app.telemetry;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.rpc.ParcelHelper;
import app.rpc.RemoteProxy;
import com.google.android.gms.common.internal.zab;

public final class NotificationServiceProxy extends RemoteProxy implements IInterface {

    public NotificationServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
    }

    public final void sendNotificationData(zab notification) {
        Parcel parcel = newRequestParcel();
        ParcelHelper.writeParcelable(parcel, notification);
        // Sends under transaction code 1 through transactOneWay; no reply parcel is read here.
        transactOneWay(1, parcel);
    }
}
