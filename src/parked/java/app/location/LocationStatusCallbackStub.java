/*
 * Receiving side of LocationStatusCallback that decodes incoming transactions for the subclass's
 * onLocationStatus.
 */
package app.location;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusCallbackStub extends LocationBinderStub implements LocationStatusCallback {
   public LocationStatusCallbackStub() {
      super("com.google.android.gms.location.internal.ILocationStatusCallback");
   }

   @Override
   public final boolean handleTransaction(int code, Parcel source, Parcel reply, int flags) {
      // Code 1 carries a Status and then a Location, read in that order. Leftover data is rejected
      // before dispatch, and other codes return false.
      if (code == 1) {
         Status s = (Status) ParcelHelper.readTypedObject(source, Status.CREATOR);
         Location l = (Location) ParcelHelper.readTypedObject(source, Location.CREATOR);
         ParcelHelper.enforceNoDataAvail(source);
         onLocationStatus(s, l);
         return true;
      }
      return false;
   }
}
