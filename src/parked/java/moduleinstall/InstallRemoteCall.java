/*
 * Holds one install request until it runs against a connected client. It then forwards the request
 * to the service together with an InstallCallback bound to the caller's task.
 */
package moduleinstall;

import api.client.ApiClientHolder;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class InstallRemoteCall implements RemoteCall {    
    public final ModuleInstallClient client;
    public final ApiFeatureRequest request;
    
    public InstallRemoteCall(ModuleInstallClient client, ApiFeatureRequest request) {
        this.client = client;
        this.request = request;
    }
    
    @Override
    public final void accept(Object client, Object paramObject) {
        ModuleInstallClient moduleInstallclient = this.client;
        TaskCompletionSource completionSource = (TaskCompletionSource)paramObject;
        // These casts expect a ModuleInstallClientImpl and the task's TaskCompletionSource; any
        // other types throw ClassCastException.
        ApiClientHolder clientImpl = (ModuleInstallClientImpl)client;
        // A new callback is made for each run, so each request completes only its own task. The
        // listener argument sent to the service is null.
        InstallCallback callback = new InstallCallback(moduleInstallclient, completionSource);
        ((ModuleInstallServiceProxy)clientImpl.getService()).installModules(callback, this.request, null);
    }
}
