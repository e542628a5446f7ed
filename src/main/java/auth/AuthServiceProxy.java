/*
 * Proxy for the auth service that ties the given IBinder to its fixed descriptor and adds no calls
 * of its own.
 */
package auth;

import android.os.IBinder;
import android.os.IInterface;

public final class AuthServiceProxy extends AuthBinderBase implements IInterface {
  public AuthServiceProxy(IBinder binder) {
    super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
  }
}
