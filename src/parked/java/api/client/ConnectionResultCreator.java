/*
 * Unpacks a zay from a tagged parcel. Ids 1 to 5 fill an int, an IBinder, a nested
 * ConnectionResult read through its CREATOR, and two booleans; other ids go to Oooo000. The loop
 * runs until dataPosition reaches the end that Oooo00O returned, and OooOOOO is then called with
 * that end.
 */
package api.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zay;

public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable$Creator
    public final Object createFromParcel(Parcel parcel) {
        ConnectionResult connectionResult = null;
        int i = 0;
        IBinder iBinder = null;
        boolean z = false;
        boolean z2 = false;
        int end = SafeParcelReader.Oooo00O(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            if (fieldId == 1) {
                i = SafeParcelReader.OooOoO(parcel, header);
            } else if (fieldId == 2) {
                iBinder = SafeParcelReader.OooOoO0(parcel, header);
            } else if (fieldId == 3) {
                // The nested ConnectionResult is present only when field 3 was written; otherwise
                // the zay gets null.
                connectionResult = (ConnectionResult) SafeParcelReader.OooO(parcel, header, ConnectionResult.CREATOR);
            } else if (fieldId == 4) {
                z = SafeParcelReader.OooOOo0(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                z2 = SafeParcelReader.OooOOo0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Missing fields keep their starting values, so a parcel holding only field 5 as true
        // gives zay(0, null, null, false, true).
        return new zay(i, iBinder, connectionResult, z, z2);
    }

    @Override // android.os.Parcelable$Creator
    public final Object[] newArray(int i) {
        return new zay[i];
    }
}
