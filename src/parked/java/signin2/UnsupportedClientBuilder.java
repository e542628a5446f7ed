/*
 * Builder registered for the internal sign-in API. Its buildClient returns no client, because the
 * method ends in throw null, which raises NullPointerException to the caller.
 */
package signin2;

import android.content.Context;
import android.os.Looper;
import api.client.ClientSettings;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import signin.SignInClient;

public final class UnsupportedClientBuilder extends Api.AbstractClientBuilder {

	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object optionsObj, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        android.support.v4.media.OooO00o_2.OooO00o(optionsObj);
        int sdkVersion = SignInClient.sdkVersion;
        // Building this client always fails.
        throw null;
    }

}
