/*
 * Builds the connection client for SafetyNet.API whenever GoogleApi needs one. It hands over the
 * context, looper, client settings and both connection listeners.
 */
package safetynet2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import api.client.ClientSettings;

public final class AttestationClientFactory extends Api.AbstractClientBuilder {

	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionfailedListener) {
		// The options are only checked for their type; the client takes none.
		Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions) apiOptions;
		// This is safetynet.SafetyNetClient, named in full because this package has its own
		// GoogleApi-based SafetyNetClient.
		return new safetynet.SafetyNetClient(context, looper, clientSettings,
			connectionCallbacks, connectionfailedListener);
	}


}
