/*
 * GoogleApi entry point for the Cast service. It defines the CastApi.API descriptor from a client
 * key and CastClientBuilder, and turns subscribeNamespaces into a Task run against a connected
 * CastClient.
 */
package cast.media;

import android.content.Context;

import cast.CastFeatures;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;

public final class CastApiClient extends GoogleApi {
  public static final com.google.android.gms.common.api.OooO00o_2.OooO0oO clientKey =
      new com.google.android.gms.common.api.OooO00o_2.OooO0oO();
  public static final com.google.android.gms.common.api.OooO00o_2.OooO00o_3 clientBuilder =
      new CastClientBuilder();
  /**
   * Static initializers run in source order, so clientKey and clientBuilder must stay above this
   * line or castApi would receive nulls.
   */
  public static final com.google.android.gms.common.api.OooO00o_2 castApi =
      new com.google.android.gms.common.api.OooO00o_2("CastApi.API", clientBuilder, clientKey);

  public CastApiClient(Context context) {
    super(
        context,
        castApi,
        com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO00o,
        GoogleApi.OooO00o_2.OooO0OO);
  }

  public Task subscribeNamespaces(String[] namespaces) {
    // The call carries a NamespaceRequest together with CastFeatures.MODULE_FLAG_CONTROL, false
    // and 8425.
    return Oooo00o(
        com.google.android.gms.common.api.internal.OooOo0_2.OooO00o()
            .OooO0O0(new NamespaceRequest(this, namespaces))
            .OooO0Oo(CastFeatures.MODULE_FLAG_CONTROL)
            .OooO0OO(false)
            .OooO0o0(8425)
            .OooO00o());
  }
}
