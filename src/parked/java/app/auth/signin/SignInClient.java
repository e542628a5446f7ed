/*
 * GoogleApi client for sign-in that picks its behaviour from a cached availability code.
 * getAvailability checks Play services once and stores the result in the static availabilityState,
 * which all instances share. signOut, revokeAccess and getSignInIntent all branch on that code.
 * The sign-out and revoke calls pass SignInApi a flag that is true only when the code is 3, then
 * wrap the result with TaskApiCalls.toTaskDefault.
 */
package app.auth.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.tasks.Task;

import api.client.TaskApiCalls;
import app.auth.AuthApis;
import app.play.services.PlayServicesAvailability;
import signin.SignInApi;

public class SignInClient extends GoogleApi {
    public static int availabilityState = 1;
    /**
     * One shared converter instance serves every client, since it holds no state.
     */
    public static final SignInResultConverter resultConverter = new SignInResultConverter(null);

    public SignInClient(Context context, GoogleSignInOptions options) {
       super(context, AuthApis.SIGN_IN_API, options,
       new GoogleApi.Settings.Builder().OooO0O0(new com.google.android.gms.common.api.internal.OooO00o_2()).OooO00o());
    }

    public Task signOut() {
        return TaskApiCalls.toTaskDefault(
                SignInApi.signOut(OooOoo(), Oooo(), getAvailability() == 3));
    }

    public Intent getSignInIntent() {
        Context context = Oooo();
        int availability = getAvailability();
        // i is the code minus one. Code 2 gives i 1 and the service-update intent, code 3 gives i
        // 2 and the fallback intent, and code 4 gets the default intent.
        int i = availability - 1;
        if (availability == 0) {
            throw null;
        } else if (i == 1) {
            return SignInApi.getServiceUpdateIntent(context, (GoogleSignInOptions) Oooo0oo());
        } else {
            if (i != 2) {
                return SignInApi.getDefaultSignInIntent(context, (GoogleSignInOptions) Oooo0oo());
            }
            return SignInApi.getFallbackSignInIntent(
                    context, (GoogleSignInOptions) Oooo0oo());
        }
    }

    public Task revokeAccess() {
        return TaskApiCalls.toTaskDefault(
                SignInApi.revokeAccess(OooOoo(), Oooo(),
                        getAvailability() == 3));
    }

    // 1 = not yet checked, 2 = services unusable, 3 = fallback module present, 4 = services available
    public final synchronized int getAvailability() {
        int i = availabilityState;
        // Only the first call runs the check; every later call, from any instance, returns the
        // stored code.
        if (i == 1) {
            Context context = Oooo();
            PlayServicesAvailability apiAvailability = PlayServicesAvailability.getInstance2();
            final int resolveErrorCode = apiAvailability.resolveErrorCode(context, 12451000);
            // A zero from resolveErrorCode stores 4. Otherwise the code is 2 when a resolution
            // intent exists or DynamiteModule.OooO00o returns 0 for the fallback module name, and
            // 3 in every other case.
            if (resolveErrorCode == 0) {
                availabilityState = 4;
            } else if (apiAvailability.getResolutionIntent(context, resolveErrorCode, null) != null || DynamiteModule.OooO00o(
                    context, "com.google.android.gms.auth.api.fallback") == 0) {
                availabilityState = 2;
            } else {
                availabilityState = 3;
            }
        }
        return availabilityState;
    }
}
