/*
 * Client side of a binder interface. A subclass builds each request with newParcel(), which writes
 * the interface token first, then passes the request to transactAndRead. That method sends it
 * synchronously and rethrows any exception the remote side wrote into the reply.
 */
package credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class BinderProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public Parcel newParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Takes ownership of requestParcel and recycles it with the reply on every path, so callers
     * must not touch the request afterwards; reply data is never returned.
     */
    public void transactAndRead(int transactionId, Parcel requestParcel) {
        try {
            Parcel replyParcel = Parcel.obtain();
            try {
                // Flags 0 makes this a two-way call that blocks until the reply arrives.
                binder.transact(transactionId, requestParcel, replyParcel, 0);
                replyParcel.readException();
            } finally {
                requestParcel.recycle();
                replyParcel.recycle();
            }
        } catch (Throwable thrown) {
            // Rethrows any Throwable unchanged, including a checked RemoteException from transact.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked binder exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
