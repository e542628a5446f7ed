/*
 * Reports the result of a service availability check to its ApiClientHolder. Success goes straight
 * to the holder's connection listener. A failure either starts a retry or is passed on, first to
 * the listener and then to the holder's own failure handler.
 */
package api.client;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Objects;

public final class ServiceStatusCallback extends ConnectionResultCallback {
    public final ApiClientHolder client2;

    @Override
    public final void deliverFailure(ConnectionResult connectionResult) {
        ApiClientHolder apiClientHolder = this.client2;
        // Retry with status 16 instead of reporting the failure when the client allows it.
        if (apiClientHolder.isRetryEnabled() && apiClientHolder.prepareRetry()) {
            apiClientHolder.retryConnection(16);
            return;
        }
        // The listener hears of the failure before onConnectionFailed runs. The retry branch
        // returns early, so neither of them sees a failure that is being retried.
        apiClientHolder.connectionListener.onConnectionResult(connectionResult);
        apiClientHolder.onConnectionFailed(connectionResult);
    }

    @Override
    public final boolean isValid() {
        this.client2.connectionListener.onConnectionResult(ConnectionResult.RESULT_SUCCESS);
        return true;
    }

    public ServiceStatusCallback(ApiClientHolder<?> apiClientHolder, int code, Bundle bundle) {
        super(apiClientHolder, code, bundle);
        Objects.requireNonNull(apiClientHolder);
        this.client2 = apiClientHolder;
    }
}
