/*
 * Rebuilds a ConnectionResult from a Parcel by walking id-tagged fields, in any order, up to the
 * end position given by Oooo00O.
 */
package app.play.services;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Integer num = null;
        int end = SafeParcelReader.Oooo00O(parcel);
        String str = null;
        PendingIntent pendingIntent = null;
        // Fields missing from the parcel keep these defaults: 0 for both ints and null for the
        // rest.
        int i = 0;
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            // The field id in each header picks the target: ids 1 and 2 fill the ints, 3 the
            // PendingIntent through its CREATOR, 4 the string, and 5 the Integer.
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    i2 = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 2:
                    i = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 3:
                    pendingIntent = (PendingIntent) SafeParcelReader.OooO(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    str = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 5:
                    num = SafeParcelReader.OooOoOO(parcel, header);
                    break;
                default:
                    // Ids other than 1 to 5 go to Oooo000 and are not assigned.
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Field 1 becomes the first constructor argument and field 2 the second. A parcel holding
        // only field 2 = 7 yields ConnectionResult(0, 7, null, null, null).
        return new ConnectionResult(i2, i, pendingIntent, str, num);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of that size with every slot null.
        return new ConnectionResult[i];
    }
}
