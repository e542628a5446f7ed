/*
 * Rebuilds a MethodInvocation from a tagged parcel. Oooo00O gives the end position, and each loop
 * pass reads one header, takes its field id with OooOOOo and stores that field's value in the
 * matching local. Ids 1 to 9 are stored; any other id is passed to Oooo000. Fields that never
 * appear keep their starting values: zero, null, or -1 for field 9. OooOOOO is called with the end
 * position before the object is built.
 */
package api.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MethodInvocationCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable$Creator
    public final Object createFromParcel(Parcel parcel) {
        long j = 0;
        long j2 = 0;
        String str = null;
        String str2 = null;
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        int end = SafeParcelReader.Oooo00O(parcel);
        // Field 9 starts at -1 rather than 0, so a parcel without it gives -1 as the last
        // constructor argument.
        int i5 = -1;
        // The loop depends on each read moving dataPosition forward, and it ends once the position
        // reaches end.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    i = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 2:
                    i2 = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 3:
                    i3 = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 4:
                    j = SafeParcelReader.OooOoo0(parcel, header);
                    break;
                case 5:
                    j2 = SafeParcelReader.OooOoo0(parcel, header);
                    break;
                case 6:
                    str = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 7:
                    str2 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 8:
                    i4 = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 9:
                    i5 = SafeParcelReader.OooOoO(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Arguments follow field id order: ids 1 to 3 are ints, 4 and 5 longs, 6 and 7 strings,
        // then 8 and 9. A parcel holding only field 9 with value 3 gives MethodInvocation(0, 0, 0,
        // 0, 0, null, null, 0, 3).
        return new MethodInvocation(i, i2, i3, j, j2, str, str2, i4, i5);
    }

    @Override // android.os.Parcelable$Creator
    public final Object[] newArray(int i) {
        // Parcelable.Creator needs an array of the created type; the size may be zero.
        return new MethodInvocation[i];
    }
}
