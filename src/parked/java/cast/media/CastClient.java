/*
 * Binder client for the Cast service in Google Play services. It is bound through the start
 * action, reports the required features and minimum version, and turns the service IBinder into a
 * CastService interface.
 */
package cast.media;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.client.BaseGmsClient;
import api.client.ClientSettings;
import cast.CastFeatures;

import com.google.android.gms.common.Feature;

public final class CastClient extends BaseGmsClient {

  public CastClient(
      Context context,
      Looper looper,
      ClientSettings settings,
      com.google.android.gms.common.api.OooO0o0_2.OooO0O0_2 connectionHandler,
      com.google.android.gms.common.api.OooO0o0_2.OooO0OO_2 connectionFailedListener) {
    // The listeners are cast to the types BaseGmsClient takes, so other implementations fail with
    // ClassCastException.
    super(
        context,
        looper,
        161,
        settings,
        (com.google.android.gms.common.api.internal.OooO0o) connectionHandler,
        (com.google.android.gms.common.api.internal.OooOOO_2) connectionFailedListener);
  }

  @Override
  public int getMinApkVersion() {
    return 12451000;
  }

  @Override
  public IInterface createServiceInterface(IBinder binder) {
    // A null binder yields null. A same-process object that is a CastService is used directly, and
    // anything else is wrapped in a new CastService proxy.
    if (binder == null) {
      return null;
    }
    // This descriptor must match getServiceDescriptor, or the local lookup would miss and every
    // binder would be wrapped.
    IInterface localInterface =
        binder.queryLocalInterface("com.google.android.gms.cast.internal.ICastService");
    if (localInterface instanceof CastService) {
      return (CastService) localInterface;
    }
    return new CastService(binder);
  }

  @Override
  public Feature[] getApiFeatures() {
    return CastFeatures.ALL_FEATURES;
  }

  @Override
  public String getServiceDescriptor() {
    return "com.google.android.gms.cast.internal.ICastService";
  }

  @Override
  public String getStartServiceAction() {
    return "com.google.android.gms.cast.service.BIND_CAST_DEVICE_CONTROLLER_SERVICE";
  }

  @Override
  public boolean requiresGooglePlayServices() {
    return true;
  }
}
