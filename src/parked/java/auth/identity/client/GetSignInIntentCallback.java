/*
 * Binder callback for a getSignInIntent reply. It passes the status and the PendingIntent returned
 * by the service, together with the stored TaskCompletionSource, to the same helper used by the
 * other callbacks.
 */
package auth.identity.client;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GetSignInIntentCallback extends GetSignInIntentCallbackStub {

    public final TaskCompletionSource taskSource;

    public GetSignInIntentCallback(SignInClient client, TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void onSignInIntent(Status status, PendingIntent pendingIntent) {
        com.google.android.gms.common.api.internal.OooOo0O_2.OooO0O0(status, pendingIntent, taskSource);
    }
}
