/*
 * Typed proxy for the app set service, exposing a single request call.
 */
package appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.appset.zza;

public final class AppSetServiceProxy extends AppSetServiceProxyBase implements IInterface {

    public AppSetServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void requestAppSetId(zza request, AppSetIdCallback callback) {
        Parcel parcel = this.createRequestParcel();
        // Arguments follow the interface token in a fixed order: first the request, then the
        // callback binder the service replies through.
        ParcelHelper.writeParcelable(parcel, request);
        ParcelHelper.writeStrongInterface(parcel, callback);
        // transact recycles the parcel, so it must not be touched after this call.
        this.transact(1, parcel);
    }
}
