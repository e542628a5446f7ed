/*
 * Builds the Cast device client from the Api options. The options must be a non-null CastOptions2,
 * and its device, flags, extras and session id are passed along with the looper, settings and
 * connection callbacks into a new CastDeviceClient.
 */
package cast;

import android.content.Context;
import android.os.Looper;

import api.client.ClientSettings;
import api.client.Preconditions;
import cast.media.CastDeviceClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class CastClientCreator extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOpts, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        // The cast happens before the null check; a null passes the cast, while an object of
        // another type throws ClassCastException.
        CastApi.CastOptions2 castOptions = (CastApi.CastOptions2) apiOpts;
        Preconditions.requireNonNullWithObject(castOptions, "Setting the API options is required.");
        return new CastDeviceClient(context, looper, clientSettings, castOptions.castDevice, castOptions.flags, castOptions.extras, castOptions.sessionId, connectionCallbacks, connectionFailedListener);
    }
}
