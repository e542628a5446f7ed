/*
 * Client proxy that calls the advertising ID service over its binder. getId sends transaction code
 * 1 and reads a string, while isLimitAdTrackingEnabled sends code 2 with a boolean and reads a
 * boolean back. Each call starts a parcel with the interface token, transacts through the base
 * class, then recycles the reply after reading it.
 */
package adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends AdvertisingIdBase implements AdvertisingIdService {

  public AdvertisingIdProxy(IBinder binder) {
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean isLimitAdTrackingEnabled(boolean value) throws RemoteException {
    Parcel parcel = this.newParcelWithToken();
    ParcelUtils.writeBoolean(parcel, true);
    parcel = this.transactAndRead(2, parcel);
    boolean limited = ParcelUtils.readBoolean(parcel);
    parcel.recycle();
    return limited;
  }

  @Override
  public final String getId() throws RemoteException {
    Parcel reply = this.transactAndRead(1, this.newParcelWithToken());
    String id = reply.readString();
    reply.recycle();
    return id;
  }
}
