/*
 * Rebuilds a ConnectionConfiguration from a safe-parcel Parcel. It reads tagged fields one header
 * at a time until the end position and stores each value in a local chosen by its field id. It
 * then passes all the locals to the constructor at once. Fields may arrive in any order or be
 * missing, because each id is matched on its own.
 */
package wear.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.ConnectionConfiguration;

import java.util.ArrayList;

public final class ConnectionConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // Locals start at null, false or 0, and a field absent from the parcel keeps that value in
        // the constructed object.
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        ArrayList arrayList = null;
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            // The field id in each header picks the target local; a repeated id overwrites the
            // earlier value, so the last occurrence wins.
            switch (SafeParcelReader.OooOOOo(header)) {
                case 2:
                    str = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 3:
                    str2 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 4:
                    i2 = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 5:
                    i3 = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 6:
                    z = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 7:
                    z2 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 8:
                    str3 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 9:
                    z3 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 10:
                    str4 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 11:
                    str5 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 12:
                    i = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 13:
                    arrayList = SafeParcelReader.OooOO0o(parcel, header);
                    break;
                // Ids with no matching case are passed to Oooo000 and set no local.
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Arguments follow field-id order 2 through 13, one per id, but the local names do not: i
        // holds id 12 and is the eleventh argument, while i2 holds id 4 and is the third.
        return new ConnectionConfiguration(str, str2, i2, i3, z, z2, str3, z3, str4, str5, i, arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConnectionConfiguration[i];
    }
}
