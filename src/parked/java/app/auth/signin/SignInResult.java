/*
 * Result that carries a GoogleSignInAccount together with the Status of the call that produced it;
 * SignInResultConverter reads the account back out.
 */
package app.auth.signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class SignInResult implements Result {
    public final GoogleSignInAccount account;
    public final Status status;

    public SignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public GoogleSignInAccount getSignInAccount() {
        return this.account;
    }

    @Override
    public Status getStatus() {
        return this.status;
    }
}
