/*
 * Holds one availability query until it runs on a connected ModuleInstallClientImpl. It then sends
 * the query through checkAvailability with an AvailabilityCallback that completes the caller's
 * task.
 */
package moduleinstall;

import api.client.ApiClientHolder;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AvailabilityRemoteCall implements RemoteCall {
    
    public final ModuleInstallClient client;
    public final ApiFeatureRequest request;
    
    public AvailabilityRemoteCall(ModuleInstallClient client, ApiFeatureRequest request2) {
        this.client = client;
        this.request = request2;
    }
    
    @Override
    public final void accept(Object client, Object paramObject) {
        ModuleInstallClient moduleInstallclient = this.client;
        TaskCompletionSource completionSource = (TaskCompletionSource)paramObject;
        // These casts expect a ModuleInstallClientImpl and the pending task's
        // TaskCompletionSource; any other types throw ClassCastException.
        ApiClientHolder clientImpl = (ModuleInstallClientImpl)client;
        AvailabilityCallback availabilityCallback = new AvailabilityCallback(moduleInstallclient, completionSource);
        ((ModuleInstallServiceProxy)clientImpl.getService()).checkAvailability(availabilityCallback, this.request);
    }
}
