/*
 * Reads register results that arrive from the service and passes them to onResult. Only call code
 * 1 is understood; any other code returns false, so the call counts as not handled.
 */
package cloudmessaging;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;

public abstract class RegisterCallbackStub extends ServiceBinderStub implements RegisterCallback {

    public RegisterCallbackStub() {
        super("com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            // The arguments are read in the order the service writes them: status, token,
            // metadata.
            Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
            String token = data.readString();
            ApiMetadata metadata = (ApiMetadata) ParcelHelper.readParcelable(data, ApiMetadata.CREATOR);
            int availableBytes = data.dataAvail();
            // Leftover bytes mean the parcel did not match the expected layout, so onResult is
            // never called with a partial read; for example 12 unread bytes give a builder
            // capacity of 2 + 45 = 47.
            if (availableBytes > 0) {
                StringBuilder builder = new StringBuilder(String.valueOf(availableBytes).length() + 45);
                builder.append("Parcel data not fully consumed, unread size: ").append(availableBytes);
                throw new BadParcelableException(builder.toString());
            }
            onResult(status, token, metadata);
            return true;
        }
        return false;
    }
}
