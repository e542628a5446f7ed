/*
 * Rebuilds a RegisterRequest from a parcel by reading tagged fields until the data position
 * reaches end, then passing the collected values to the constructor. Fields 1 to 5 and 7 are read
 * as strings and field 6 as an int; any other id goes to Oooo000.
 */
package app.cloudmessaging;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RegisterRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        String str6 = null;
        // Fields missing from the parcel keep these defaults, so a parcel holding only field 1
        // gives a request with that string set, the other strings null and the int 0.
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    str = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 2:
                    str2 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 3:
                    str3 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 4:
                    str4 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 5:
                    str5 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 6:
                    i = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 7:
                    str6 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Field 7 comes after the int here, following the constructor's order instead of the field
        // numbers.
        return new RegisterRequest(str, str2, str3, str4, str5, i, str6);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RegisterRequest[i];
    }
}
