/*
 * Declares the three results a sign-in service reports back through a binder: an account with its
 * status, and the status of a sign-out or an access revocation.
 */
package signin;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface SignInCallbacks extends IInterface {

    /**
     * Invoked with the account and the status of the request.
     */
    void onAccountResult(GoogleSignInAccount account, Status status);

    /**
     * Invoked when sign out is completed.
     */
    void onSignOutResult(Status status);

    /**
     * Invoked when revokeAccess completed.
     */
    void onRevokeAccessResult(Status status);
}
