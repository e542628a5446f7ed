/*
 * Receiving side of a binder callback. The object registers itself as the local interface for its
 * descriptor, checks the interface token on each incoming user call, and hands the call to a
 * subclass through dispatchTransaction.
 */
package appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppSetCallbackStubBase extends Binder implements IInterface {
    public AppSetCallbackStubBase(String descriptor) {
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user call transaction are handled by Binder itself
        if (code > 16777215) {
            // System transactions such as interface queries are answered by Binder. Any it does
            // not handle still fall through to the subclass.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the caller's token does not match, so such calls never
            // reach dispatchTransaction.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
