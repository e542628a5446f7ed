/*
 * Client-side binder helper for location interfaces. newParcel writes the descriptor token first.
 * transact sends a request and drops the reply. transactForResult sends a request and returns the
 * reply for the caller to read. Both block until the remote side answers.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class LocationBinderProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public LocationBinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final Parcel newParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * The request is always recycled here. On success the caller owns the returned reply, reads it
     * and must recycle it.
     */
    public final Parcel transactForResult(int transactionId, Parcel requestParcel) {
        try {
            Parcel replyParcel = Parcel.obtain();
            try {
                binder.transact(transactionId, requestParcel, replyParcel, 0);
                // Raises the exception the remote side wrote into the reply, if any, as a
                // RuntimeException subclass.
                replyParcel.readException();
                return replyParcel;
            } catch (Throwable re) {
                replyParcel.recycle();
                throw re;
            } finally {
                requestParcel.recycle();
            }
        } catch (Throwable thrown) {
            // Rethrows any Throwable unchanged, including a checked RemoteException.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends the request like transactForResult, but recycles both parcels itself; use it for calls
     * whose reply carries no data.
     */
    public final void transact(int transactionId, Parcel requestParcel) {
        try {
            Parcel replyParcel = Parcel.obtain();
            try {
                binder.transact(transactionId, requestParcel, replyParcel, 0);
                replyParcel.readException();
            } finally {
                requestParcel.recycle();
                replyParcel.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked binder exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
