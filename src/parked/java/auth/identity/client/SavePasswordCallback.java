/*
 * Receives the save-password reply from the service over Binder and completes the caller's Task
 * with it. The status and result are forwarded together with the stored TaskCompletionSource.
 */
package auth.identity.client;

import com.google.android.gms.auth.api.identity.SavePasswordResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SavePasswordCallback extends SavePasswordCallbackStub {

    public final TaskCompletionSource taskSource;

    public SavePasswordCallback(SavePasswordClient client, TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void onSavePasswordResult(Status status, SavePasswordResult result) {
        // The Task is settled here, from the reply delivered through SavePasswordCallbackStub.
        com.google.android.gms.common.api.internal.OooOo0O_2.OooO0O0(status, result, taskSource);
    }
}
