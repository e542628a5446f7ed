/*
 * Server side of a binder interface. onTransact first lets handleFrameworkTransaction deal with
 * system transaction codes and check the interface token, then passes user codes to the subclass's
 * handleTransaction.
 */
package credentials;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    // Throws if the request parcel still holds unread data.
    public void enforceNoTrailingData(Parcel data) {
        int level = ParcelChecks.level;
        int dataAvail = data.dataAvail();
        // Any positive dataAvail means the handler read fewer bytes than the caller wrote; exactly
        // zero passes.
        if (dataAvail > 0) {
            String message = "Parcel data not fully consumed, unread size: " + dataAvail;
            throw new BadParcelableException(message);
        }
    }

    public BinderStub(String descriptor) {
        // Registers this object under descriptor, so queryLocalInterface can return it to callers
        // in the same process.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(
            int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleFrameworkTransaction(transactionCode, data, reply, flags)) {
            return true;
        }
        return handleTransaction(transactionCode, data, reply, flags);
    }

    public final boolean handleFrameworkTransaction(
            int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system codes handled by Binder; if Binder returns
        // false, onTransact still passes the code on to handleTransaction.
        if (transactionCode > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(transactionCode, data, reply, flags);
        }

        // For user codes, this throws SecurityException if the caller's token doesn't match this
        // descriptor; returning false lets the subclass handle the call.
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }

    public abstract boolean handleTransaction(
            int transactionCode, Parcel data, Parcel reply, int flags);
}
