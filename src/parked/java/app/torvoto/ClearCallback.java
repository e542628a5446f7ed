/*
 * Callback that receives the result of a clear-credential request over Binder: the stub unpacks
 * transaction 1 into a Status and a boolean and passes them to onClearResult.
 */
package app.torvoto;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import app.ipc.BinderStub;
import app.ipc.ParcelUtils;

public interface ClearCallback extends IInterface {
    void onClearResult(Status status, boolean result);

    abstract class ClearCallbackStub extends BinderStub implements ClearCallback {

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Any other code is reported as unhandled by returning false.
            if (code != 1) {
                return false;
            }
            // Fields are read in the order the sender wrote them: status first, then the boolean.
            Status status = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
            boolean result = ParcelUtils.readBoolean(data);
            finishRead(data);
            onClearResult(status, result);
            return true;
        }

        public ClearCallbackStub() {
            super("com.google.android.gms.auth.blockstore.restorecredential.internal.IClearTorvoToCallback");
        }
    }
}
