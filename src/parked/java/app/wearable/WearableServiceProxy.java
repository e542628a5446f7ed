/*
 * Sends requests to the remote wearable service over binder. Each method packs a callbacks binder
 * and its arguments into one parcel under a fixed transaction code.
 */
package app.wearable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderProxy;
import binder.ParcelHelper;

import com.google.android.gms.wearable.internal.zzd;

public final class WearableServiceProxy extends BinderProxy implements IInterface {
    public WearableServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.wearable.internal.IWearableService");
    }

    public final void sendMessage(WearableCallbacks theCallbacks, String nodeId, String path, byte[] bytes) throws RemoteException {
        Parcel parcel = obtainParcel();
        // Arguments are written in the order the service reads them, with the callbacks binder
        // first so the service can call back into theCallbacks.
        ParcelHelper.writeStrongInterface(parcel, theCallbacks);
        parcel.writeString(nodeId);
        parcel.writeString(path);
        parcel.writeByteArray(bytes);
        // Code 12 goes through transact, not the one-way send that RpcResponseCallbackProxy uses.
        transact(12, parcel);
    }

    public final void addListener(WearableCallbacks theCallbacks, zzd listenerRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeStrongInterface(parcel, theCallbacks);
        ParcelHelper.writeParcelable(parcel, listenerRequest);
        transact(16, parcel);
    }
}
