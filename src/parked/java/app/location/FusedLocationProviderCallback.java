/*
 * Binder interface that receives zzg results and a completion signal.
 */
package app.location;

import android.os.IInterface;

import com.google.android.gms.internal.location.zzg;

public interface FusedLocationProviderCallback extends IInterface {
   void onLocationResult(zzg result);
   void onCompleted();
}
