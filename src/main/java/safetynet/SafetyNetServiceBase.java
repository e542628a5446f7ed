/*
 * Gives SafetyNet service proxies the two halves of a binder call. One builds a request parcel
 * stamped with the interface token. The other sends that parcel and checks the reply for an
 * exception.
 */
package safetynet;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for SafetyNet service proxies. The descriptor is always the SafetyNet service one.
 */
public abstract class SafetyNetServiceBase implements IInterface {

    public final IBinder binder;
    public final String descriptor;

    public SafetyNetServiceBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.safetynet.internal.ISafetyNetService";
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final Parcel createRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    /**
     * Takes ownership of data: both it and the reply are recycled in finally even if transact or
     * readException throws, so callers must not reuse data; readException rethrows any exception
     * the service wrote into the reply.
     */
    public final void transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            binder.transact(code, data, obtain, 0);
            obtain.readException();
        } finally {
            data.recycle();
            obtain.recycle();
        }
    }
}
