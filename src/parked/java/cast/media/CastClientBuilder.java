/*
 * Factory registered with the CastApi.API definition in CastApiClient. It turns the context,
 * looper, settings and connection listeners into a new CastClient.
 */
package cast.media;

import android.content.Context;
import android.os.Looper;

import api.client.ClientSettings;

public final class CastClientBuilder extends com.google.android.gms.common.api.OooO00o_2.OooO00o_3 {
  @Override
  public com.google.android.gms.common.api.OooO00o_2.OooO0o OooO0OO(
      Context context,
      Looper looper,
      ClientSettings settings,
      Object apiOptions,
      com.google.android.gms.common.api.OooO0o0_2.OooO0O0_2 connectionCallbacks,
      com.google.android.gms.common.api.OooO0o0_2.OooO0OO_2 connectionFailedListener) {
    // apiOptions must be of this options type, or the cast throws ClassCastException before any
    // client is created.
    com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO0O0_2 castOptions =
        (com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO0O0_2) apiOptions;
    return new CastClient(context, looper, settings, connectionCallbacks, connectionFailedListener);
  }
}
