/*
 * Client-side binder proxy that sends FusedLocationProviderCallback calls to a remote object under
 * its interface descriptor. Code 1 carries a zzg and code 2 carries no payload. These codes must
 * match FusedLocationProviderCallbackStub.
 */
package app.location;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzg;

public final class FusedLocationProviderCallbackProxy extends LocationBinderProxy implements FusedLocationProviderCallback {
   public FusedLocationProviderCallbackProxy(IBinder iBinder) {
      super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
   }

   @Override
   public final void onLocationResult(zzg result) {
      Parcel parcel = this.newParcel();
      ParcelHelper.writeTypedObject(parcel, result);
      this.transact(1, parcel);
   }

   @Override
   public final void onCompleted() {
      this.transact(2, this.newParcel());
   }
}
