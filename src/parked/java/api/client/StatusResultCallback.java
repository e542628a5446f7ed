/*
 * Turns a Status callback into a completed Task. When status.o0000OO0() is true, OooO00o fetches
 * the result from the stored client, converts it with the ApiCall, and sets it on the
 * TaskCompletionSource. Otherwise the task fails with the exception that
 * ContactsAdapter.toException builds from the status.
 */
package api.client;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

public final class StatusResultCallback implements com.google.android.gms.common.api.OooO0oO.OooO00o_2 {
    public final com.google.android.gms.common.api.OooO0oO client;
    public final ApiResult apiResult;
    public final TaskCompletionSource taskSource;
    public final TaskApiCalls.ApiCall converter;
    public StatusResultCallback(com.google.android.gms.common.api.OooO0oO pendingResult, TaskCompletionSource taskCompletionSource, TaskApiCalls.ApiCall task, ApiResult apiResult) {
        this.client = pendingResult;
        this.taskSource = taskCompletionSource;
        this.converter = task;
        this.apiResult = apiResult;
    }

    @Override
    public final void OooO00o(Status status) {
        if (status.o0000OO0()) {
            // Called with a zero-millisecond timeout, and only on the branch where the status
            // check passed.
            com.google.android.gms.common.api.OooOO0O result = this.client.OooO0OO(0L, TimeUnit.MILLISECONDS);
            this.taskSource.setResult(this.converter.run(result));
            return;
        }
        // Each call completes the task one way only, with either the converted result or this
        // exception.
        this.taskSource.setException(ContactsAdapter.toException(status));
    }
}
