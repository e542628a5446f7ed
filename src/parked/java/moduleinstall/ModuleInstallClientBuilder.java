/*
 * Creates the ModuleInstallClientImpl behind the ModuleInstall API, and ModuleInstallClient
 * registers it as CLIENT_BUILDER. The options object is not passed on, which matches the
 * NO_OPTIONS the client is built with.
 */
package moduleinstall;

import android.content.Context;
import android.os.Looper;

import api.client.ClientSettings;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public final class ModuleInstallClientBuilder extends Api.AbstractClientBuilder {
    
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object paramObject, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        return new ModuleInstallClientImpl(context, looper, clientSettings, callbacks, listener);
      }
}
