/*
 * Receiving side of the IGmsCallbacks binder interface, turning three transaction codes into calls
 * on the subclass. Code 1 goes to onPostInitComplete with an int, a binder and a Bundle. Code 2
 * goes to onPostInitFailed with an int and a Bundle. Code 3 goes to onServiceConnected with an
 * int, a binder and a zzj.
 */
package api.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.zzj;

import binder.BinderStub;
import binder.ParcelUtils;

public abstract class GmsCallbacksStub extends BinderStub implements GmsCallbacks
{
    @Override
    public final boolean dispatchTransaction(final int n, final Parcel parcel, final Parcel parcel2, final int n2) {
        if (n != 1) {
            if (n != 2) {
                if (n != 3) {
                    return false;
                }
                // Arguments are read in the exact order the sender wrote them, and ensureAtEnd
                // runs before the subclass is called.
                final int int1 = parcel.readInt();
                final IBinder strongBinder = parcel.readStrongBinder();
                final zzj connectionInfo = (zzj)ParcelUtils.readParcelable(parcel, zzj.CREATOR);
                ParcelUtils.ensureAtEnd(parcel);
                this.onServiceConnected(int1, strongBinder, connectionInfo);
            }
            else {
                final int int2 = parcel.readInt();
                final Bundle bundle = (Bundle)ParcelUtils.readParcelable(parcel, Bundle.CREATOR);
                ParcelUtils.ensureAtEnd(parcel);
                this.onPostInitFailed(int2, bundle);
            }
        }
        else {
            final int int3 = parcel.readInt();
            final IBinder strongBinder2 = parcel.readStrongBinder();
            final Bundle bundle2 = (Bundle)ParcelUtils.readParcelable(parcel, Bundle.CREATOR);
            ParcelUtils.ensureAtEnd(parcel);
            this.onPostInitComplete(int3, strongBinder2, bundle2);
        }
        // This is the shared reply for all three handled codes; unknown codes have already
        // returned false and write nothing.
        parcel2.writeNoException();
        return true;
    }
    
    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }
}
