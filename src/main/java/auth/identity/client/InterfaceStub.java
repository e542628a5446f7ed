/*
 * Base class for callback stubs that the service calls over Binder. onTransact checks the
 * interface token on app-level transaction codes, and then hands every code to the subclass's
 * dispatchTransaction.
 */
package auth.identity.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {

    public InterfaceStub(String descriptor) {
        // Registering the descriptor lets queryLocalInterface return this object directly for
        // calls made in the same process.
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 16777215 (LAST_CALL_TRANSACTION) are system transactions. Binder handles
        // them first, and only the ones it leaves unhandled fall through, without a token check.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags))
                return true;
        } else
            data.enforceInterface(this.getInterfaceDescriptor());

        return this.dispatchTransaction(code, data, reply, flags);
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
