/*
 * Binder callback for begin-sign-in replies. It receives a status and result from
 * BeginSignInCallbackStub after the stub unpacks the parcel, and uses them to settle the stored
 * TaskCompletionSource, completing the caller's Task.
 */
package auth.identity.client;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BeginSignInCallback extends BeginSignInCallbackStub {
    public final TaskCompletionSource taskSource;

    public BeginSignInCallback(SignInClient client, TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void onBeginSignInResult(Status status, BeginSignInResult result) {
        com.google.android.gms.common.api.internal.OooOo0O_2.OooO0O0(status, result, this.taskSource);
    }
}
