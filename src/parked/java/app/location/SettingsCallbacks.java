/*
 * Callback through which a LocationSettingsResult arrives after checkLocationSettings.
 */
package app.location;

import android.os.IInterface;

import com.google.android.gms.location.LocationSettingsResult;

public interface SettingsCallbacks extends IInterface {
   void onLocationSettingsResult(LocationSettingsResult result);
}
