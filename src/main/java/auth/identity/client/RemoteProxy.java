/*
 * Base class for client-side Binder proxies. A subclass takes a request Parcel from
 * obtainRequestParcel, already stamped with the interface descriptor, writes its arguments into it
 * and sends it with transactAndRead. That method makes a blocking call, rethrows any exception the
 * remote side wrote, and recycles both parcels.
 */
package auth.identity.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class RemoteProxy implements IInterface {

    public final IBinder binder;

    public final String descriptor;

    public RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * The interface token must be the first thing in the parcel, because the receiving stub checks
     * it before reading any arguments.
     */
    public final Parcel obtainRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    /**
     * The request parcel is recycled here even when the call fails, so the caller must not touch
     * it after this call.
     */
    public final void transactAndRead(int transactionCode, Parcel requestParcel) {
        try {
            Parcel replyParcel = Parcel.obtain();
            try {
                // Flags 0 make this a two-way call, so it blocks until the remote side has written
                // the reply.
                this.binder.transact(transactionCode, requestParcel, replyParcel, 0);
                // Turns an exception recorded in the reply by the service back into a thrown
                // exception on this side.
                replyParcel.readException();
            } finally {
                requestParcel.recycle();
                replyParcel.recycle();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
