/*
 * Marshals module install requests into binder transactions on the service descriptor. Each method
 * fills a fresh request parcel with the callbacks binder, the request and, for installs, a
 * listener, and then sends it under its own transaction code.
 */
package moduleinstall;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.rpc.ParcelHelper;
import app.rpc.RemoteProxy;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

/**
 * Client-side proxy that sends calls to the bound module install service.
 */
public final class ModuleInstallServiceProxy extends RemoteProxy implements IInterface {

    public ModuleInstallServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
    }
     public final void installModules(ModuleInstallCallbacks callbacks, ApiFeatureRequest request, ModuleInstallListener listener) {
    Parcel parcel = newRequestParcel();
    // The write order is the wire layout the service reads: callbacks, then request, then
    // listener.
    ParcelHelper.writeStrongInterface(parcel, callbacks);
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeStrongInterface(parcel, listener);
    // Code 2 is used for installs; checkAvailability below uses code 1.
    transactAndRead(2, parcel);
    }
     public final void checkAvailability(ModuleInstallCallbacks callbacks, ApiFeatureRequest request) {
     Parcel parcel = newRequestParcel();
     ParcelHelper.writeStrongInterface(parcel, callbacks);
     ParcelHelper.writeParcelable(parcel, request);
     transactAndRead(1, parcel);
     }
}
