/*
 * Sends requests to the remote cloud messaging service through a binder. newParcelWithToken starts
 * each request parcel with the interface token, and transactAndRead sends it, waits for the reply
 * and rethrows any exception the service wrote. Both parcels are recycled after every call.
 */
package cloudmessaging;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class BaseProxy implements IInterface {

    public final IBinder binder;
    /**
     * Always the ICloudMessagingService name; it is the token written first into every request
     * parcel.
     */
    public final String descriptor;

    public BaseProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final Parcel newParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        // The receiving stub checks this token before it reads any arguments, so it must come
        // before them.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    public final void transactAndRead(int code, Parcel dataRequest) {
        try {
            Parcel parcel = Parcel.obtain();
            try {
                // Flags 0 make this a two-way call that blocks until the service writes its reply.
                binder.transact(code, dataRequest, parcel, 0);
                parcel.readException();
            } finally {
                // The request parcel is recycled here, so a caller must not use it again after
                // this call.
                dataRequest.recycle();
                parcel.recycle();
            }
        } catch (Throwable th) {
            // Writing throw here only makes the end of the method unreachable; rethrow itself
            // always throws.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
