/*
 * Sends attestation requests to the SafetyNet service over the binder held by
 * SafetyNetServiceBase.
 */
package safetynet;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SafetyNetServiceProxy extends SafetyNetServiceBase implements IInterface {
    public SafetyNetServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.safetynet.internal.ISafetyNetService");
    }

    public final void sendAttest(SafetyNetCallbacks callback, byte[] nonce, String attestApiKey)
            throws RemoteException {
        // The write order (token, callback, nonce, key) forms the body of transaction 7, so
        // changing it changes what the service receives; the parcel is recycled inside
        // transactAndReadException.
        Parcel createRequestParcel = this.createRequestParcel();
        ParcelHelper.writeStrongInterface(createRequestParcel, callback);
        createRequestParcel.writeByteArray(nonce);
        createRequestParcel.writeString(attestApiKey);
        transactAndReadException(7, createRequestParcel);
    }
}
