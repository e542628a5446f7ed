/*
 * Carries a begin-sign-in request to the connected SignInClientImpl. When the framework runs
 * accept, it wraps the Task's completion source in a BeginSignInCallback and calls beginSignIn on
 * the SignInServiceProxy. The service's reply then reaches that callback, which completes the
 * caller's Task.
 */
package auth.identity.client;

import api.client.ApiClientHolder;
import api.client.Preconditions;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BeginSignInCall implements RemoteCall {
    public final SignInClient client;
    public final BeginSignInRequest request;

    public BeginSignInCall(SignInClient client, BeginSignInRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void accept(Object o, Object o1) {
        // The casts assume the framework passes the SignInClientImpl built by SignInClientBuilder
        // and a TaskCompletionSource, which is how SignInClient registers this call.
        ApiClientHolder rawApiClient = (SignInClientImpl) o;
        TaskCompletionSource taskSource = (TaskCompletionSource) o1;
        BeginSignInCallback callback = new BeginSignInCallback(client, taskSource);
        ((SignInServiceProxy) rawApiClient.getClient())
                .beginSignIn(callback, (BeginSignInRequest) Preconditions.checkNotNull(request));
    }
}
