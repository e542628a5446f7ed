/*
 * Callback for create-credential results over Binder; its stub turns transaction 1 into a Status
 * and a CreateRestoreCredentialResponse and hands both to onCreateResult.
 */
package app.torvoto;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.auth.blockstore.restorecredential.CreateRestoreCredentialResponse;
import com.google.android.gms.common.api.Status;

import app.ipc.BinderStub;
import app.ipc.ParcelUtils;

public interface CreateCallback extends IInterface {
    void onCreateResult(Status status, CreateRestoreCredentialResponse response);

    abstract class CreateCallbackStub extends BinderStub implements CreateCallback {

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Only code 1 is understood; returning false tells the caller the transaction went
            // unhandled.
            if (code != 1) {
                return false;
            }
            Status status = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
            CreateRestoreCredentialResponse response = (CreateRestoreCredentialResponse) ParcelUtils.readParcelable(data, CreateRestoreCredentialResponse.CREATOR);
            // Reading finishes before the callback runs, so onCreateResult gets fully unpacked
            // values; both reads follow the sender's write order, status then response.
            finishRead(data);
            onCreateResult(status, response);
            return true;
        }

        public CreateCallbackStub() {
            super("com.google.android.gms.auth.blockstore.restorecredential.internal.ICreateTorvoToCallback");
        }
    }
}
