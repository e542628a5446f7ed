/*
 * Receives the sign-out reply, which holds only a Status, and uses it to settle the Task that
 * SignInClient.signOut returned.
 */
package auth.identity.client;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SignOutCallback extends com.google.android.gms.common.api.internal.OooO0oo.OooO00o_2 {
    public final TaskCompletionSource taskSource;

    public SignOutCallback(SignInClient client, TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void o00OO00O(Status result) {
        // Only a Status is passed on, so the Task has no result value of its own.
        com.google.android.gms.common.api.internal.OooOo0O_2.OooO00o(result, taskSource);
    }
}
