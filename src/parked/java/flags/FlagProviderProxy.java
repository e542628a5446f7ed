/*
 * Client-side binder proxy for the flag provider interface, passing the binder and its fixed
 * descriptor to the base class.
 */
package flags;

import android.os.IBinder;

import ipc.RemoteProxyBase;

public final class FlagProviderProxy extends RemoteProxyBase implements FlagProvider {
  public FlagProviderProxy(IBinder binder) {
    super(binder, "com.google.android.gms.flags.IFlagProvider");
  }

}
