/*
 * Completes a pending availability task when the service answers: onAvailabilityResult hands the
 * status and response to TaskUtil.setResultOrApiException on the stored completion source. Every
 * other callback falls through to the adapter's throwing default.
 */
package moduleinstall;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public final class AvailabilityCallback extends ModuleInstallCallbacksAdapter {
    public final TaskCompletionSource taskCompletionSource;
    
    @Override
    public final void onAvailabilityResult(Status status, ModuleAvailabilityResponse response) {
        TaskUtil.setResultOrApiException(status, response, taskCompletionSource);
    }
    public AvailabilityCallback(ModuleInstallClient client, TaskCompletionSource tcs) {
        super();
        this.taskCompletionSource = tcs;
        // The client is only null-checked here and is never stored.
        Objects.requireNonNull(client);
    }
}
