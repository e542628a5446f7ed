/*
 * Gives every ModuleInstallCallbacks method a default that throws UnsupportedOperationException. A
 * subclass then overrides only the one result it waits for, and any other result that arrives on
 * it fails loudly instead of being dropped.
 */
package moduleinstall;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

public abstract class ModuleInstallCallbacksAdapter extends ModuleInstallCallbacksStub {
    /**
     * AvailabilityCallback and InstallCallback both keep this default, so an intent result sent to
     * either of them throws.
     */
    @Override
    public void onInstallIntentResult(Status status, ModuleInstallIntentResponse response) {
        throw new UnsupportedOperationException();
    }
    @Override
    public void onAvailabilityResult(Status status, ModuleAvailabilityResponse response) {
        throw new UnsupportedOperationException();
    }
    @Override
    public void onInstallResult(Status status, ModuleInstallResponse response) {
        throw new UnsupportedOperationException();
    }
    @Override
    public void onStatusResult(Status status) {
        throw new UnsupportedOperationException();
    }
    public ModuleInstallCallbacksAdapter() {
        super();
    }
}
