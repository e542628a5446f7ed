/*
 * Connection client for the auth service, built on BaseGmsClient. The base class drives binding
 * and calls back into this class for the start action and descriptor, for a way to turn the bound
 * IBinder into an AuthServiceProxy, and for its sign-in and version requirements. The same bundle
 * is created once and returned as extra arguments on every call, so changes to it persist across
 * calls.
 */
package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import api.client.BaseGmsClient;
import api.client.ClientSettings;

import authapi.ApiCallbacks;
import authapi.ScopeConstants;

public final class AuthClient extends BaseGmsClient {

  public final Bundle bundle = new Bundle();

  public AuthClient(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      ApiCallbacks callback,
      ConnectionCallbacks connectionCallbacks,
      OnConnectionFailedListener connectionFailedListener
  ) {
    super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
  }

  @Override
  public final boolean requiresSignIn() {
    ClientSettings clientSettings = this.getClientSettings();
    // Sign-in is required only when an account name is set and the settings hold at least one
    // scope for the default scope key. An empty name or an empty scope set gives false.
    return !TextUtils.isEmpty(clientSettings.getAccountName()) && !clientSettings.getScopesForApi(
        ScopeConstants.DEFAULT_SCOPE
    ).isEmpty();
  }

  @Override
  public final boolean requiresGooglePlayServices() {
    return true;
  }

  @Override
  public final int getMinApkVersion() {
    return 12451000;
  }

  @Override
  public final IInterface createServiceInterface(IBinder binder) {
    if (binder == null) {
      return null;
    } else {
      // A local object that is already an AuthServiceProxy is reused. Any other result, including
      // null, leads to a new proxy wrapping the binder.
      IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
      return (IInterface) (iInterface instanceof AuthServiceProxy ? (AuthServiceProxy) iInterface
          : new AuthServiceProxy(binder));
    }
  }

  @Override
  public final String getStartServiceAction() {
    return "com.google.android.gms.auth.service.START";
  }

  @Override
  public final String getServiceDescriptor() {
    return "com.google.android.gms.auth.api.internal.IAuthService";
  }

  @Override
  public final Bundle getExtraArgs() {
    return this.bundle;
  }
}
