/*
 * Binder interface for the advertising ID service: it fetches the ID string and the
 * limit-ad-tracking flag.
 */
package adid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
  boolean isLimitAdTrackingEnabled(boolean value) throws RemoteException;

  String getId() throws RemoteException;
}
