/*
 * Public sign-in API. Each request method stamps the request with this instance's requestId, wraps
 * it in a TaskApiCall that declares the feature it needs and a method key, and returns a Task. The
 * remote work runs later on a connected SignInClientImpl through the matching call class and its
 * callback. getSignInCredentialFromIntent needs no connection, because it only reads extras from
 * an Intent that has come back. The static block sets up the Api before any instance is made.
 */
package auth.identity.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import api.client.Preconditions;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import identity.SignInApi;
import identity.SignInOptions;
import parcel.IntentExtras;

import java.util.Set;

public final class SignInClient extends GoogleApi implements SignInApi {
    /**
     * One id per client instance, reused by getSignInIntent, beginSignIn and signOut, so all
     * requests from this client share it.
     */
    public final String requestId = RequestIdGenerator.createRequestId();

    public static final Api.ClientKey resultParser;

    public static final Api.AbstractClientBuilder clientBuilder;

    public static final Api api;

    public SignInClient(Context context, SignInOptions options) {
        super(context, api, options, Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task getSignInIntent(GetSignInIntentRequest request) {
        Preconditions.checkNotNull(request);

        // A builder is obtained from the caller's request and given requestId, and its output is
        // what gets sent.
        GetSignInIntentRequest.OooO00o_2 builder = GetSignInIntentRequest.o0000OO(request);
        builder.OooO0o(requestId);
        GetSignInIntentRequest newRequest = builder.OooO00o();
        // Wraps the request in a call that needs GET_SIGN_IN_INTENT and carries method key 1555.
        return this.Oooo00o(
                TaskApiCall.builder()
                        .setFeatures(SignInFeatures.GET_SIGN_IN_INTENT)
                        .run(new GetSignInIntentCall(this, newRequest))
                        .setMethodKey(1555)
                        .build()
        );
    }

    @Override
    public final SignInCredential getSignInCredentialFromIntent(Intent intent) throws ApiException {
        // A null intent and a missing credential both raise an ApiException with the same
        // Status.o00000Oo constant.
        if (intent == null)
            throw new ApiException(Status.o00000Oo);

        // The status extra is checked before the credential, so a missing status raises
        // Status.o0000Ooo even if a credential is present.
        Status status = (Status) IntentExtras.getParcelable(intent, "status", Status.CREATOR);

        if (status == null)
            throw new ApiException(Status.o0000Ooo);

        // When o0000OO0() returns false, the service's own status is thrown as is, and the
        // credential is never read.
        if (!status.o0000OO0())
            throw new ApiException(status);

        SignInCredential signInCredential = (SignInCredential) IntentExtras.getParcelable(intent, "sign_in_credential", SignInCredential.CREATOR);
        if (signInCredential == null)
            throw new ApiException(Status.o00000Oo);

        return signInCredential;
    }

    @Override
    public final Task signOut() {
        // Mode 0 is Context.MODE_PRIVATE. apply() writes the cleared preferences in the
        // background, so the clear may not be on disk yet when this method returns.
        SharedPreferences sharedPreferences = this.Oooo().getSharedPreferences("com.google.android.gms.signin", 0);
        sharedPreferences.edit().clear().apply();
        Set<GoogleApiClient> allInstances = GoogleApiClient.getAllClients();
        // Calls OooOO0o on every GoogleApiClient returned by getAllClients, before the remote
        // sign-out is queued.
        for (GoogleApiClient googleApiClient : allInstances) {
            googleApiClient.OooOO0o();
        }
        com.google.android.gms.common.api.internal.OooO0oO.OooO00o();
        return Oooo0o0(
                TaskApiCall.builder()
                        .setFeatures(SignInFeatures.SIGN_OUT)
                        .run((apiClientHolder, taskSource) -> {
                            // The lambda builds its callback when the framework runs it and sends
                            // requestId, not a request object, to the service.
                            SignOutCallback callback = new SignOutCallback(this, (TaskCompletionSource) taskSource);
                            ((SignInServiceProxy) ((SignInClientImpl) apiClientHolder).getClient())
                                    .signOut(callback, requestId);
                        }).setAutoResolveMissingFeatures(false)
                        .setMethodKey(1554)
                        .build()
        );
    }

    @Override
    public final Task beginSignIn(BeginSignInRequest request) {
        Preconditions.checkNotNull(request);
        BeginSignInRequest.OooO00o_2 builder = BeginSignInRequest.o0000OOo(request);
        builder.OooO0oo(requestId);
        BeginSignInRequest newRequest = builder.OooO00o();
        return Oooo00o(
                TaskApiCall.builder()
                        .setFeatures(new Feature("auth_api_credentials_begin_sign_in", 8L))
                        .run(new BeginSignInCall(this, newRequest))
                        .setAutoResolveMissingFeatures(false)
                        .setMethodKey(1553)
                        .build()
        );
    }

    static {
        // The static initializer runs before any constructor, so the api passed to super(...) is
        // never null.
        Api.ClientKey clientKey = new Api.ClientKey();
        resultParser = clientKey;
        Api.AbstractClientBuilder signInClientBuilder = new SignInClientBuilder();
        clientBuilder = signInClientBuilder;
        api = new Api("Auth.Api.Identity.SignIn.API", signInClientBuilder, clientKey);
    }
}
