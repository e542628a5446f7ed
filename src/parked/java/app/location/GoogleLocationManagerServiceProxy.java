/*
 * Client-side proxy that turns GoogleLocationManagerService calls into binder transactions on the
 * Google Play services location service. Each method writes its arguments to a new parcel in a
 * fixed order and sends it under a numeric code. Only getLocation waits for and reads a reply.
 */
package app.location;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.api.internal.OooO0oo;
import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

/*
 * This is the interface used to communicate with Google Play Service
 */
public final class GoogleLocationManagerServiceProxy extends LocationBinderProxy implements GoogleLocationManagerService {
   public GoogleLocationManagerServiceProxy(IBinder iBinder) {
      super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
   }

   @Override
   public final Location getLocation() {
      // The reply parcel is owned here and recycled once the Location has been read, so it must
      // not be used after this point.
      Parcel parcel = this.transactForResult(7, this.newParcel());
      Location l = (Location) ParcelHelper.readTypedObject(parcel, Location.CREATOR);
      parcel.recycle();
      return l;
   }


   @Override
   public final void requestLocationUpdates(zzdb request, LocationRequest locationRequest, OooO0oo statusCallback) {
      Parcel parcel = this.newParcel();
      // Argument order is the wire format (request, location request, callback), and the remote
      // side reads it in that order.
      ParcelHelper.writeTypedObject(parcel, request);
      ParcelHelper.writeTypedObject(parcel, locationRequest);
      // The callback goes as a binder so the service can call back into this process.
      ParcelHelper.writeStrongInterface(parcel, statusCallback);
      this.transact(88, parcel);
   }


   @Override
   public final void setLocationFilter(zzdf zzdf) {
      Parcel parcel = this.newParcel();
      ParcelHelper.writeTypedObject(parcel, zzdf);
      this.transact(59, parcel);
   }

   @Override
   public final void removeLocationUpdates(zzdb request, OooO0oo statusCallback) {
      Parcel parcel = this.newParcel();
      ParcelHelper.writeTypedObject(parcel, request);
      ParcelHelper.writeStrongInterface(parcel, statusCallback);
      this.transact(89, parcel);
   }

   @Override
   public final void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks settingsCallbacks, String s) {
      Parcel parcel = this.newParcel();
      ParcelHelper.writeTypedObject(parcel,request);
      ParcelHelper.writeStrongInterface(parcel, settingsCallbacks);
      parcel.writeString(s);
      this.transact(63, parcel);
   }

   @Override
   public final void getLastLocation(LastLocationRequest request, LocationStatusCallback locationStatusCallback) {
      Parcel parcel = this.newParcel();
      // The result arrives later through locationStatusCallback's onLocationStatus, not as a
      // return value.
      ParcelHelper.writeTypedObject(parcel,request);
      ParcelHelper.writeStrongInterface(parcel, locationStatusCallback);
      this.transact(82, parcel);
   }
}
