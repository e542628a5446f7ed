/*
 * Server-side binder base for location interfaces. For user codes, onTransact checks the interface
 * token. System codes are offered to Binder first. Any code left unhandled goes to the subclass's
 * handleTransaction.
 */
package app.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LocationBinderStub extends Binder implements IInterface {
    public LocationBinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(
            int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        // A system code that Binder doesn't handle still reaches handleTransaction, without any
        // token check.
        if (transactionCode > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(transactionCode, data, reply, flags)) {
                return true;
            }
        } else {
            String descriptor = getInterfaceDescriptor();
            // Throws SecurityException if the caller's token differs from this object's
            // descriptor.
            data.enforceInterface(descriptor);
        }

        return handleTransaction(transactionCode, data, reply, flags);
    }

    public abstract boolean handleTransaction(
            int transactionCode, Parcel data, Parcel reply, int flags);
}
