/*
 * Receiving side of the ICertData binder interface. asInterface returns the local object when the
 * binder belongs to this process, and otherwise wraps it in CertDataProxy. dispatchTransaction
 * turns incoming codes 1 and 2 into calls on the subclass's getCertificate and getVersion.
 */
package api.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;
import binder.BinderStub;
import binder.ParcelUtils;

public abstract class CertDataStub extends BinderStub implements CertDataInterface
{
    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    public static CertDataInterface asInterface(IBinder binder)
    {
        final IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        // queryLocalInterface matches only on the same descriptor string, so callers in the same
        // process skip parceling altogether.
        if (localInterface instanceof CertDataInterface) {
            return (CertDataInterface)localInterface;
        }
        return new CertDataProxy(binder);
    }
    
    @Override
    public final boolean dispatchTransaction(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        switch (n) {
            default: {
                // Unknown codes return false, reporting the transaction as not handled.
                return false;
            }
            case 2: {
                final int version = this.getVersion();
                // The no-exception marker is written ahead of the payload, which is the layout the
                // reply is read back in.
                parcel2.writeNoException();
                parcel2.writeInt(version);
                return true;
            }
            case 1: {
                final ObjectWrapper certificate = this.getCertificate();
                parcel2.writeNoException();
                ParcelUtils.writeInterface(parcel2, certificate);
                return true;
            }
        }
    }
}
