/*
 * Makes a Binder the receiving end for SafetyNet callbacks. onTransact checks the interface token
 * and then hands the work to the abstract dispatchTransaction, which SafetyNetCallbackStub
 * implements.
 */
package safetynet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SafetyNetCallbackBinder extends Binder implements IInterface {
    public SafetyNetCallbackBinder(String descriptor) {
        this.attachInterface(this, "com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel source, Parcel reply, int flags)
            throws RemoteException {
        // Regular calls must carry the callbacks interface token.
        if (code <= 16777215) {
            source.enforceInterface(getInterfaceDescriptor());
        }
        // Codes up to 16777215 go straight to dispatchTransaction after the token check; larger
        // codes are first offered to Binder's own onTransact and only fall through to
        // dispatchTransaction when it returns false.
        return code <= 16777215
                ? this.dispatchTransaction(code, source, reply, flags)
                : super.onTransact(code, source, reply, flags)
                || this.dispatchTransaction(code, source, reply, flags);

    }

    public abstract boolean dispatchTransaction(
            int code, Parcel source, Parcel reply, int flags);
}
