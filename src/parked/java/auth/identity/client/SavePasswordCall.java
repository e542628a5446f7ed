/*
 * Performs the remote part of a save-password request once the framework has a connected
 * CredentialSavingClientImpl. accept receives that client and the TaskCompletionSource for the
 * caller's Task. It wraps the source in a SavePasswordCallback and sends the request through the
 * service proxy, and the callback later completes the Task.
 */
package auth.identity.client;

import api.client.ApiClientHolder;
import api.client.Preconditions;
import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SavePasswordCall implements RemoteCall {

    public final SavePasswordClient client;

    public final SavePasswordRequest request;

    public SavePasswordCall(SavePasswordClient client, SavePasswordRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void accept(Object o, Object o1) {
        // The framework passes both arguments as Object, so the casts depend on this call being
        // registered only against the credential-saving Api.
        ApiClientHolder rawApiClient = (CredentialSavingClientImpl) o;
        TaskCompletionSource taskSource = (TaskCompletionSource) o1;
        SavePasswordCallback callback = new SavePasswordCallback(client, taskSource);
        ((CredentialSavingServiceProxy) rawApiClient.getClient())
                .savePassword(callback, (SavePasswordRequest) Preconditions.checkNotNull(request));
    }
}
