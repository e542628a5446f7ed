/*
 * Builds a cloud messaging client each time the API framework asks for one for the cloud messaging
 * API.
 */
package cloudmessaging;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import api.client.ClientSettings;

public final class ClientFactory extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object optionsObj,
            ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        // Options of any type other than NoOptions throw a ClassCastException here; the options
        // are not used after this.
        Api.ApiOptions.NoOptions options = (Api.ApiOptions.NoOptions) optionsObj;
        return new CloudMessagingClient(context, looper, clientSettings, callbacks, listener);
    }
}
