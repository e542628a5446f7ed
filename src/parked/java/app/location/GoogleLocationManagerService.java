/*
 * Client view of the remote location service, where each method maps to one binder transaction in
 * GoogleLocationManagerServiceProxy. Only getLocation returns data directly. The others deliver
 * results, if any, through the callback objects passed in, which are sent as binders.
 */
package app.location;

import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.common.api.internal.OooO0oo;
import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

public interface GoogleLocationManagerService extends IInterface {
   Location getLocation();
   void requestLocationUpdates(zzdb request, LocationRequest locationRequest, OooO0oo statusCallback);
   void setLocationFilter(zzdf zzdf);
   void removeLocationUpdates(zzdb removeRequest, OooO0oo callback);

   void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks settingsCallbacks, String packageName);

   void getLastLocation(LastLocationRequest request, LocationStatusCallback locationStatusCallback);
}
