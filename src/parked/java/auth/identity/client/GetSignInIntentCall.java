/*
 * Performs the remote step of SignInClient.getSignInIntent. When it is given the connected
 * SignInClientImpl and the Task's completion source, it builds a GetSignInIntentCallback around
 * that source. It then asks the SignInServiceProxy for a sign-in intent, and the service later
 * answers through the callback.
 */
package auth.identity.client;

import api.client.ApiClientHolder;
import api.client.Preconditions;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GetSignInIntentCall implements RemoteCall {

    public final SignInClient client;

    public final GetSignInIntentRequest request;

    public GetSignInIntentCall(SignInClient client, GetSignInIntentRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void accept(Object rawApiClient, Object taskSource) {
        ApiClientHolder apiClientHolder = (SignInClientImpl) rawApiClient;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) taskSource;
        GetSignInIntentCallback callback = new GetSignInIntentCallback(client, taskCompletionSource);
        SignInServiceProxy serviceProxy = (SignInServiceProxy) apiClientHolder.getClient();
        // The request is checked for null again here, just before it is sent, so a null request
        // fails at this point rather than in the proxy.
        serviceProxy.getSignInIntent(callback, (GetSignInIntentRequest) Preconditions.checkNotNull(request));
    }
}
