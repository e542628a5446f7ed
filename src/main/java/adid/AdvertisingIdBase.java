/*
 * Base for the advertising ID binder proxy. It builds request parcels headed by the service
 * interface token and runs one transaction per call, returning the reply.
 */
package adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdvertisingIdBase implements IInterface {
  public final IBinder binder;
  public final String descriptor;

  public AdvertisingIdBase(IBinder binder, String descriptor) {
    this.binder = binder;
    // The passed descriptor is ignored; the service descriptor is fixed.
    this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  }

  @Override
  public final IBinder asBinder() {
    return this.binder;
  }

  public final Parcel newParcelWithToken() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(this.descriptor);
    return parcel;
  }

  public final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();

    // The data parcel is always recycled. The reply is recycled only when an exception
    // escapes, so after a successful call the caller owns the reply and must recycle it.
    try {
      this.binder.transact(code, data, reply, 0);
      // Rethrows any exception the remote side wrote into the reply before the caller reads
      // results.
      reply.readException();
      return reply;
    } catch (RuntimeException | RemoteException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }
}
