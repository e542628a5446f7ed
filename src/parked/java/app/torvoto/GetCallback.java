/*
 * Callback for get-credential results; the stub unpacks transaction 1 into a Status and a
 * GetRestoreCredentialResponse and calls onGetResult.
 */
package app.torvoto;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.auth.blockstore.restorecredential.GetRestoreCredentialResponse;
import com.google.android.gms.common.api.Status;

import app.ipc.BinderStub;
import app.ipc.ParcelUtils;

public interface GetCallback extends IInterface {
    void onGetResult(Status status, GetRestoreCredentialResponse response);

    abstract class GetCallbackStub extends BinderStub implements GetCallback {

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Unknown codes return false, so the binder layer treats them as unhandled.
            if (code != 1) {
                return false;
            }
            // The read order must match the sender's: status, then response; finishRead runs
            // before onGetResult is called.
            Status status = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
            GetRestoreCredentialResponse response = (GetRestoreCredentialResponse) ParcelUtils.readParcelable(data, GetRestoreCredentialResponse.CREATOR);
            finishRead(data);
            onGetResult(status, response);
            return true;
        }

        public GetCallbackStub() {
            super("com.google.android.gms.auth.blockstore.restorecredential.internal.IGetTorvoToCallback");
        }
    }
}
