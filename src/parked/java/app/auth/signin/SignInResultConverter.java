/*
 * Turns a finished Result into its GoogleSignInAccount by casting it to SignInResult, so any other
 * Result type throws ClassCastException.
 */
package app.auth.signin;

import com.google.android.gms.common.api.Result;

import api.client.TaskApiCalls;

public final class SignInResultConverter implements TaskApiCalls.ApiCall {
    public SignInResultConverter(ApiCallbackBase callbackBase) {
    }

    @Override
    public final Object run(Result result) {
        SignInResult signInResult = (SignInResult)result;
        return signInResult.getSignInAccount();
    }
}
