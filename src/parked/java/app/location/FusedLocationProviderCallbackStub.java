/*
 * Receiving side of FusedLocationProviderCallback, using the same codes as the proxy.
 */
package app.location;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzg;

public abstract class FusedLocationProviderCallbackStub extends LocationBinderStub implements FusedLocationProviderCallback {
   public FusedLocationProviderCallbackStub() {
      super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
   }

   @Override
   public final boolean handleTransaction(int code, Parcel source, Parcel reply, int flags) {
      // Code 2 has no payload and calls onCompleted. Code 1 reads one zzg, requires nothing after
      // it, then calls onLocationResult. Any other code returns false.
      if (code != 1) {
         if (code != 2) return false;
         onCompleted();
      } else {
         zzg s = (zzg) ParcelHelper.readTypedObject(source, zzg.CREATOR);
         ParcelHelper.enforceNoDataAvail(source);
         onLocationResult(s);
      }
      return true;
   }
}
