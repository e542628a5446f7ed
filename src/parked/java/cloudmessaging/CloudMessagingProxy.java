/*
 * Writes a register call to the cloud messaging service as binder call code 1.
 */
package cloudmessaging;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.common.api.ApiMetadata;

public final class CloudMessagingProxy extends BaseProxy implements IInterface {

    public CloudMessagingProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
    }

    public final void register(RegisterCallback callback, RegisterRequest request, ApiMetadata metadata) {
        // The callback, the request and the metadata are written after the token in this order;
        // the service reads them in the same order.
        Parcel data = newParcelWithToken();
        ParcelHelper.writeStrongInterface(data, callback);
        ParcelHelper.writeParcelable(data, request);
        ParcelHelper.writeParcelable(data, metadata);
        // This sends the data parcel and recycles it, so it must not be used again after this
        // call.
        transactAndRead(1, data);
    }
}
