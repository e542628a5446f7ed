/*
 * Client-side binder proxy base that holds the remote IBinder, builds request parcels stamped with
 * the service interface token, and sends them as blocking transactions. A caller gets a parcel
 * from createRequestParcel, writes its arguments, then passes it to transact. From then on
 * transact owns the parcel and recycles it. Any failure, including a checked RemoteException,
 * escapes unchecked.
 */
package appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AppSetServiceProxyBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public AppSetServiceProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    public final void transact(int code, Parcel parcel) {
        try {
            Parcel result = Parcel.obtain();
            try {
                // Flag 0 makes this a synchronous call, so the reply parcel already holds the
                // remote outcome when transact returns.
                this.binder.transact(code, parcel, result, 0);
                // Rethrows any exception the remote side wrote into the reply, and does so before
                // the finally block recycles it.
                result.readException();
            } finally {
                parcel.recycle();
                result.recycle();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
