/*
 * Declares the four results a client can receive back from the module install service. Each result
 * carries a Status and, except for onStatusResult, one response object. ModuleInstallCallbacksStub
 * decodes transactions 1 to 4 into these calls.
 */
package moduleinstall;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

public interface ModuleInstallCallbacks extends IInterface {
    void onInstallIntentResult(Status status, ModuleInstallIntentResponse response);
    void onAvailabilityResult(Status status, ModuleAvailabilityResponse response);
    void onInstallResult(Status status, ModuleInstallResponse response);
    void onStatusResult(Status status);
}
