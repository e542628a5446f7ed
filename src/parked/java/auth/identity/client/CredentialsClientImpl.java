/*
 * Connection-level client for the credentials service. The constructor fixes a CredentialsSettings
 * for the life of the client, starting from the caller's settings or the defaults and adding a
 * fresh request id. That settings object is sent as the service request extras. The other
 * overrides tell BaseGmsClient how to bind and how to wrap the resulting IBinder in a
 * CredentialsServiceProxy.
 */
package auth.identity.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.client.BaseGmsClient;
import api.client.ClientSettings;
import com.google.android.gms.common.api.GoogleApiClient;
import credentials.CredentialsSettings;
import credentials.CredentialsSettingsBuilder;

public final class CredentialsClientImpl extends BaseGmsClient {

    public final CredentialsSettings settings;

    public CredentialsClientImpl(Context context,
                          Looper looper,
                          ClientSettings clientSettings,
                          CredentialsSettings cSettings,
                          GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                          GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);
        // A null cSettings falls back to CredentialsSettings.DEFAULT_SETTINGS, so the builder
        // always has a base to start from.
        CredentialsSettingsBuilder builder = new CredentialsSettingsBuilder(cSettings == null ? CredentialsSettings.DEFAULT_SETTINGS : cSettings);
        // Each CredentialsClientImpl gets its own id here, separate from the per-GoogleApi ids
        // used by the identity clients.
        builder.setRequestId(RequestIdGenerator.createRequestId());
        this.settings = new CredentialsSettings(builder);
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        if (binder == null)
            return null;

        // An in-process object of the proxy type is reused. Any other binder is wrapped in a new
        // proxy.
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        if (iInterface instanceof CredentialsServiceProxy)
            return (CredentialsServiceProxy) iInterface;
        else
            return new CredentialsServiceProxy(binder);
    }

    @Override
    public final Bundle getServiceRequestExtras() {
        // A new Bundle is produced from the fixed settings on every call, so the extras always
        // carry the same request id.
        return this.settings.toBundle();
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }
}
