/*
 * Completes a pending install task: onInstallResult passes the status and ModuleInstallResponse to
 * TaskUtil.setResultOrApiException on the stored completion source. A failing status therefore
 * fails the task. All other callbacks keep the adapter's throwing defaults.
 */
package moduleinstall;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public final class InstallCallback extends ModuleInstallCallbacksAdapter {
    public final TaskCompletionSource taskCompletionSource;
    
    @Override
    public final void onInstallResult(Status status, ModuleInstallResponse response) {
        TaskUtil.setResultOrApiException(status, response, taskCompletionSource);
    }
    public InstallCallback(ModuleInstallClient client, TaskCompletionSource tcs) {
        super();
        this.taskCompletionSource = tcs;
        Objects.requireNonNull(client);
    }
}
