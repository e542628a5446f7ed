/*
 * Handles sign-in service calls that only a Google Play services caller may make. Each entry point
 * first checks the binder caller's UID and throws SecurityException if the check fails. signOut
 * then clears the stored sign-in data. signIn builds a SignInClient from either the saved or the
 * default options and asks it to revoke access or to sign out.
 */
package signin;

import android.content.Context;
import android.os.Binder;

import app.auth.signin.SignInClient;
import app.build.CallerVerifier;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInServiceImpl extends ResultsAdapter {

    /** The context in which the application is running. */
    public final Context context;

    /**
     * Creates the service binder.
     *
     * @param context the context in which the application is running
     */
    public SignInServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public final void signOut() {
        // The check runs first so that a rejected caller changes nothing.
        checkCallerIsGooglePlayServices();

        SignInStore.getInstance(context).clear();
    }

    @Override
    public final void signIn() {
        checkCallerIsGooglePlayServices();

        // Use the saved options when an account is saved, else the defaults.
        DownloadManager dm = DownloadManager.getInstance(context);
        GoogleSignInAccount account = dm.getSavedAccount();
        GoogleSignInOptions options = GoogleSignInOptions.o00000oo;

        if (account != null) {
            options = dm.getSavedOptions();
        }

        // With a saved account the client gets the saved options and revokes access; with none it
        // gets the defaults and signs out.
        SignInClient client = com.google.android.gms.auth.api.signin.OooO00o_2.OooO00o(context, options);
        if (account != null) {
            client.revokeAccess();
        } else {
            client.signOut();
        }
    }

    /** Throws if the caller is not known to be Google Play services. */
    public final void checkCallerIsGooglePlayServices() {
        if (!CallerVerifier.isGooglePlayServicesUid(context, Binder.getCallingUid())) {
            throw new SecurityException(
                    "Calling UID " + Binder.getCallingUid() + " is not Google Play services.");
        }
    }
}
