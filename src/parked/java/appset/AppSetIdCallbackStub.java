/*
 * Decodes incoming callback transactions and forwards them to onResult.
 */
package appset;

import android.os.Parcel;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public abstract class AppSetIdCallbackStub extends AppSetCallbackStubBase implements AppSetIdCallback {
    public AppSetIdCallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only code 1 is understood; it carries a Status and then the info parcelable, read in
        // that order. Other codes return false, so Binder treats them as unhandled.
        if (code == 1) {
            onResult((Status) ParcelHelper.readParcelable(data, Status.CREATOR), (zzc) ParcelHelper.readParcelable(data, zzc.CREATOR));
            return true;
        }
        return false;
    }
}
