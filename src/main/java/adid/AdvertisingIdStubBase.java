/*
 * Service-side base whose asInterface turns an IBinder into an AdvertisingIdService. A null binder
 * stays null, an in-process implementation for the descriptor is returned directly, and any other
 * binder is wrapped in an AdvertisingIdProxy.
 */
package adid;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStubBase extends AdvertisingIdStub implements AdvertisingIdService {
  public static AdvertisingIdService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    } else {
      IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
      return iInterface instanceof AdvertisingIdService ? (AdvertisingIdService) iInterface : new AdvertisingIdProxy(binder);
    }
  }
}
