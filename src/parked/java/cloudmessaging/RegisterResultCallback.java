/*
 * Receives the result of a register call and completes the caller's task with it.
 */
package cloudmessaging;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public final class RegisterResultCallback extends RegisterCallbackStub {

    public final TaskCompletionSource taskSource;

    public RegisterResultCallback(CloudMessagingApi cloudMessagingApi, TaskCompletionSource source) {
        // The task source is kept so onResult can complete the task returned to the caller.
        taskSource = source;
        // A null api throws a NullPointerException here, before the callback is ever used.
        Objects.requireNonNull(cloudMessagingApi);
    }

    @Override
    public final void onResult(Status status, String token, ApiMetadata metadata) {
        // Passes the status, the token and the task source to TaskUtil.OooO0O0; the metadata is
        // not passed on.
        TaskUtil.OooO0O0(status, token, taskSource);
    }
}
