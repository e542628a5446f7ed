/*
 * Public entry point for saving a password. savePassword sets this client's request id on the
 * request and wraps it in a TaskApiCall that needs the SAVE_PASSWORD feature. The call runs
 * SavePasswordCall once a CredentialSavingClientImpl is connected. The static block sets up the
 * Api that the constructor needs, using CredentialSavingClientBuilder and a shared client key.
 */
package auth.identity.client;

import android.content.Context;

import api.client.Preconditions;
import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import identity.CredentialSavingApi;
import identity.CredentialSavingOptions;

public final class SavePasswordClient extends GoogleApi implements CredentialSavingApi {

    public static final Api.ClientKey resultParser;

    public static final Api.AbstractClientBuilder clientBuilder;

    public static final Api api;

    /**
     * Generated once for each client instance, so every request sent by the same
     * SavePasswordClient carries the same id.
     */
    public final String requestId = RequestIdGenerator.createRequestId();

    public SavePasswordClient(Context context, CredentialSavingOptions options) {
        super(context, api, options, Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task savePassword(SavePasswordRequest request) {
        Preconditions.checkNotNull(request);
        SavePasswordRequest.OooO00o_2 builder = SavePasswordRequest.o000OO(request);
        builder.OooO0OO(requestId);
        // The request sent to the service is the one built here with requestId set, not the
        // caller's argument.
        SavePasswordRequest requestWithId = builder.OooO00o();
        return Oooo00o(
                TaskApiCall.builder()
                        .setFeatures(SignInFeatures.SAVE_PASSWORD)
                        .run(new SavePasswordCall(this, requestWithId))
                        .setAutoResolveMissingFeatures(false)
                        .setMethodKey(1536)
                        .build()
        );
    }

    static {
        // The static initializer runs before any constructor, so api is always set when super(...)
        // receives it.
        Api.ClientKey clientKey = new Api.ClientKey();
        resultParser = clientKey;
        Api.AbstractClientBuilder credentialSavingClientBuilder = new CredentialSavingClientBuilder();
        clientBuilder = credentialSavingClientBuilder;
        api = new Api("Auth.Api.Identity.CredentialSaving.API", credentialSavingClientBuilder, clientKey);
    }
}
