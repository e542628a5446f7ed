/*
 * Connection-level client for the identity sign-in service. The GoogleApi framework builds it
 * through SignInClientBuilder, and BaseGmsClient uses its overrides to bind to the service. Those
 * overrides supply the start action, the descriptor, the minimum APK version, the feature list and
 * the request extras. createServiceInterface then turns the bound IBinder into the
 * SignInServiceProxy that the call classes use.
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
import identity.SignInOptions;

public final class SignInClientImpl extends BaseGmsClient {
    public final Bundle extras;

    public SignInClientImpl(Context context, Looper looper, SignInOptions options, ClientSettings settings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // 212 is passed to BaseGmsClient as this client's identifier, and
        // CredentialSavingClientImpl passes 223 in the same place.
        super(context, looper, 212, settings, connectionCallbacks, connectionFailedListener);
        // The options argument is not copied into the extras. Every service request gets this same
        // empty Bundle.
        extras = new Bundle();
    }

    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        if (binder == null)
            return null;

        // The descriptor must match getServiceDescriptor, or a local implementation would never be
        // found.
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.identity.internal.ISignInService");
        // If the binder lives in this process and already implements the proxy type, it is used
        // directly. Otherwise a proxy is built that makes calls across Binder.
        if (iInterface instanceof SignInServiceProxy)
            return (SignInServiceProxy) iInterface;
        else
            return new SignInServiceProxy(binder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        // Returns the shared array itself, so anything that writes to it also changes
        // CredentialSavingClientImpl.
        return SignInFeatures.ALL_FEATURES;
    }

    @Override
    public final Bundle getServiceRequestExtras() {
        return extras;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.identity.internal.ISignInService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.identity.service.signin.START";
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
