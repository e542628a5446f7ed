/*
 * Receives incoming binder calls for the register callback. The constructor attaches this object
 * under the IRegisterCallback name, so a lookup in the same process returns this object itself.
 * onTransact checks the interface token and then hands the call to the dispatchTransaction of the
 * subclass.
 */
package cloudmessaging;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceBinderStub extends Binder implements IInterface {

    public ServiceBinderStub(String interfaceName) {
        attachInterface(this, "com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes up to 16777215 must carry the matching interface token, or enforceInterface
        // throws; higher codes go to Binder's own handling first.
        if (code <= 16777215) {
            data.enforceInterface(getInterfaceDescriptor());
        } else {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        }
        // Calls that Binder did not handle also reach the subclass and return whatever it returns.
        return dispatchTransaction(code, data, reply, flags);
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
