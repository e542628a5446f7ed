/*
 * Receiving side of SettingsCallbacks: transaction code 1 is decoded into a LocationSettingsResult
 * for onLocationSettingsResult.
 */
package app.location;

import android.os.Parcel;

import com.google.android.gms.location.LocationSettingsResult;

public abstract class SettingsCallbacksStub extends LocationBinderStub implements SettingsCallbacks {
   public SettingsCallbacksStub() {
      super("com.google.android.gms.location.internal.ISettingsCallbacks");
   }

   @Override
   public final boolean handleTransaction(int code, Parcel source, Parcel reply, int flags) {
      if (code == 1) {
         LocationSettingsResult s = (LocationSettingsResult) ParcelHelper.readTypedObject(source, LocationSettingsResult.CREATOR);
         // Data after the result is rejected before the callback runs, and other codes return
         // false.
         ParcelHelper.enforceNoDataAvail(source);
         onLocationSettingsResult(s);
         return true;
      }
      return false;
   }
}
