/*
 * Builds the client for the public sign-in API, passing the caller's context, looper, settings and
 * callbacks to SignInClient.
 */
package signin2;

import android.content.Context;
import android.os.Looper;
import api.client.ClientSettings;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import signin.SignInClient;

public final class SignInClientBuilder extends Api.AbstractClientBuilder {
	
	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object optionsObj, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        SignInOptions signInOptions = (SignInOptions) optionsObj;
        // The client's options come from the ClientSettings through
        // SignInClient.optionsFromSettings, not from optionsObj. A non-null optionsObj that is not
        // a SignInOptions still fails at the cast above.
        return new SignInClient(context, looper, true, settings, SignInClient.optionsFromSettings(settings), callbacks, connectionFailedListener);
    }

}
