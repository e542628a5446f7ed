/*
 * Binder proxy that answers a remote RPC response callback with a success flag and the response
 * bytes.
 */
package app.wearable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderProxy;
import binder.ParcelHelper;

public final class RpcResponseCallbackProxy extends BinderProxy implements IInterface {
    public RpcResponseCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.wearable.internal.IRpcResponseCallback");
    }

    public final void sendResponse(boolean success, byte[] response) throws RemoteException {
        Parcel parcel = obtainParcel();
        // The flag is written before the bytes, and the receiver must read them in that same
        // order.
        ParcelHelper.writeBoolean(parcel, success);
        parcel.writeByteArray(response);
        transactOneway(1, parcel);
    }
}
