/*
 * Connection-level client for the credential-saving service. The framework builds it through
 * CredentialSavingClientBuilder, and SavePasswordCall later uses it to reach the
 * CredentialSavingServiceProxy. Its overrides give BaseGmsClient the start action, the descriptor,
 * the minimum APK version, the features and an empty extras Bundle.
 */
package auth.identity.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.client.BaseGmsClient;
import api.client.ClientSettings;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import identity.CredentialSavingOptions;

public final class CredentialSavingClientImpl extends BaseGmsClient {
    public final Bundle extras;

    public CredentialSavingClientImpl(Context context, Looper looper, CredentialSavingOptions options, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 223, clientSettings, connectionCallbacks, connectionFailedListener);
        // The options are not placed in the extras. The same empty Bundle is returned for every
        // service request.
        this.extras = new Bundle();
    }

    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        if (binder == null)
            return null;

        // The looked-up descriptor matches getServiceDescriptor, so an in-process implementation
        // is reused instead of being wrapped.
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.identity.internal.ICredentialSavingService");
        if (iInterface instanceof CredentialSavingServiceProxy)
            return (CredentialSavingServiceProxy) iInterface;
        else
            return new CredentialSavingServiceProxy(binder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        // It reports the same shared feature list as the sign-in client, including features that
        // only SignInClient calls declare.
        return SignInFeatures.ALL_FEATURES;
    }

    @Override
    public final Bundle getServiceRequestExtras() {
        return this.extras;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.identity.service.credentialsaving.START";
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        return true;
    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }
}
