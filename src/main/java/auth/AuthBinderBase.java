/*
 * Base for auth binder proxies that keeps the remote binder and its descriptor. asBinder hands
 * back that binder so the proxy can travel through IPC.
 */
package auth;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AuthBinderBase implements IInterface {

  public final IBinder binder;
  public final String descriptor;

  public AuthBinderBase(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return this.binder;
  }

}
