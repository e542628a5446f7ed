/*
 * Decodes incoming binder transactions on the callbacks descriptor and dispatches each to the
 * matching ModuleInstallCallbacks method, which subclasses implement. Every code starts with a
 * Status. Codes 1, 2 and 3 then read one response object each, while code 4 reads nothing more.
 * enforceNoDataAvail runs before any callback is invoked.
 */
package moduleinstall;

import android.os.Parcel;

import app.rpc.ParcelHelper;
import app.rpc.RemoteStub;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

public abstract class  ModuleInstallCallbacksStub extends RemoteStub implements ModuleInstallCallbacks {
    
    public ModuleInstallCallbacksStub() {
        super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel parcel, Parcel out, int flags) {
        Status status;
        switch(code) {
        case 1:
            // Arguments are read in wire order with the Status first. Swapping these reads would
            // decode the response bytes as a Status.
            status = (Status)ParcelHelper.createParcelable(parcel, Status.CREATOR);
            ModuleAvailabilityResponse response = (ModuleAvailabilityResponse)ParcelHelper.createParcelable(parcel, ModuleAvailabilityResponse.CREATOR);
            ParcelHelper.enforceNoDataAvail(parcel);
            onAvailabilityResult(status, response);
            break;
        case 2:
            status = (Status)ParcelHelper.createParcelable(parcel, Status.CREATOR);
            ModuleInstallResponse installResponse = (ModuleInstallResponse)ParcelHelper.createParcelable(parcel, ModuleInstallResponse.CREATOR);
            ParcelHelper.enforceNoDataAvail(parcel);
            onInstallResult(status, installResponse);
            break;
        case 3:
            status = (Status)ParcelHelper.createParcelable(parcel, Status.CREATOR);
            ModuleInstallIntentResponse intentResponse = (ModuleInstallIntentResponse)ParcelHelper.createParcelable(parcel, ModuleInstallIntentResponse.CREATOR);
            ParcelHelper.enforceNoDataAvail(parcel);
            onInstallIntentResult(status, intentResponse);
            break;
        case 4:
            status = (Status)ParcelHelper.createParcelable(parcel, Status.CREATOR);
            ParcelHelper.enforceNoDataAvail(parcel);
            // Code 4 carries only a Status, and both AvailabilityCallback and InstallCallback keep
            // the adapter's throwing default for it.
            onStatusResult(status);
            break;
        default:
            // Unknown codes return false as unhandled. Every decoded code returns true below, and
            // nothing is written to out.
            return false;
        }
        return true;
    }
}
