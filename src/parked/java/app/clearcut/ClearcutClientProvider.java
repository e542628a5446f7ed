/*
 * Overrides OooO0OO from OooO00o_2.OooO00o_3 to build a new o000Oo0O_2 client from the given
 * context, looper, client settings and both connection callbacks.
 */
package app.clearcut;

import android.content.Context;
import android.os.Looper;

import api.client.ClientSettings;
import com.google.android.gms.common.api.OooO00o_2;
import com.google.android.gms.common.api.OooO0o0_2;
import com.google.android.gms.internal.clearcut.o000Oo0O_2;

/**
 * Creates Clearcut Clients.
 */
public final class ClearcutClientProvider extends OooO00o_2.OooO00o_3
{

  /**
   * Creates a Clearcut client instance attached to the provided context.
   *
   * @param context Context which the client will be instantiated from.
   * @param looper Looper passed on to the client.
   * @param clientSettings Settings passed on to the client.
   * @param apiOptions Unused.
   *
   * @return A Clearcut client instance.
   */
  @Override
  public final OooO00o_2.OooO0o OooO0OO(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object apiOptions,
      OooO0o0_2.OooO0O0_2 connectionCallbacks,
      OooO0o0_2.OooO0OO_2 connectionFailedListener) {
    // The apiOptions argument is not passed on, so options given here have no effect on the
    // client. Every call returns a new instance.
    return new o000Oo0O_2(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
  }
}
