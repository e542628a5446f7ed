/*
 * Builds the connection-level client for the credential-saving Api. buildClient casts the untyped
 * options to CredentialSavingOptions and passes them, with the looper, settings and connection
 * listeners, to a new CredentialSavingClientImpl. Options of the wrong type cause a
 * ClassCastException when the framework first connects.
 */
package auth.identity.client;

import android.content.Context;
import android.os.Looper;

import api.client.ClientSettings;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import identity.CredentialSavingOptions;

public final class CredentialSavingClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        CredentialSavingOptions credentialSavingOptions = (CredentialSavingOptions) options;
        return new CredentialSavingClientImpl(context, looper, credentialSavingOptions, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
