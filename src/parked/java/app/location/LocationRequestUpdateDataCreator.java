/*
 * Rebuilds a zzdf, the object LocationClient2 passes to setLocationFilter, from a parcel. Headers
 * are read until the end offset, each known id fills one local and other ids reach the default
 * call; absent fields stay null, except operation, which starts at 1.
 */
package app.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzdd;
import com.google.android.gms.internal.location.zzdf;

public final class LocationRequestUpdateDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // A missing field 1 reads as 1, the operation requestLocationUpdates sends.
        int operation = 1;
        zzdd requestData = null;
        IBinder listenerBinder = null;
        IBinder callbackBinder = null;
        PendingIntent pendingIntent = null;
        IBinder resultCallbackBinder = null;
        String tag = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    operation = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 2:
                    requestData = SafeParcelReader.OooO(parcel, header, zzdd.CREATOR);
                    break;
                case 3:
                    listenerBinder = SafeParcelReader.OooOoO0(parcel, header);
                    break;
                case 4:
                    pendingIntent = SafeParcelReader.OooO(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    callbackBinder = SafeParcelReader.OooOoO0(parcel, header);
                    break;
                case 6:
                    resultCallbackBinder = SafeParcelReader.OooOoO0(parcel, header);
                    break;
                // Id 7 is grouped with the default case, so it is handled like an unknown id.
                case 7:
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
                // Last case, so leaving out break still ends the switch.
                case 8:
                    tag = SafeParcelReader.OooOO0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Constructor order is operation, request data, binder 3, binder 5, PendingIntent 4,
        // binder 6, tag 8, not id order; LocationClient2 puts the forwarder in the fourth slot,
        // which id 5 fills here.
        return new zzdf(operation, requestData, listenerBinder, callbackBinder, pendingIntent, resultCallbackBinder, tag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzdf[size];
    }
}
