/*
 * Builds the connection-level client for the sign-in Api. When the GoogleApi framework needs a
 * client, buildClient casts the untyped options to SignInOptions and passes it, with every other
 * argument, to a new SignInClientImpl. Options of any other type cause a ClassCastException.
 */
package auth.identity.client;

import android.content.Context;
import android.os.Looper;

import api.client.ClientSettings;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import identity.SignInOptions;

public final class SignInClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        SignInOptions signInOptions = (SignInOptions) options;
        return new SignInClientImpl(context, looper, signInOptions, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
