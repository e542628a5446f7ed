/*
 * Reads a LabelValueRow from a parcel. Field 2 is the title, field 3 the subtitle, and field 4 a
 * list of LabelValue entries built with LabelValue.CREATOR; any other field number goes to
 * Oooo000.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.wobs.LabelValue;
import com.google.android.gms.wallet.wobs.LabelValueRow;

import app.build.ArrayUtils;
import java.util.ArrayList;

public final class LabelValueRowCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // columns starts from ArrayUtils.newArrayList(), so a row without field 4 still gets a
        // list instead of null. Title and subtitle stay null when their fields are missing.
        ArrayList columns = ArrayUtils.newArrayList();
        String subtitle = null;
        String title = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 2:
                    title = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 3:
                    subtitle = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 4:
                    columns = SafeParcelReader.OooOOO(parcel, header, LabelValue.CREATOR);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // title comes before subtitle in the constructor, even though the locals are declared in
        // the reverse order.
        return new LabelValueRow(title, subtitle, columns);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LabelValueRow[size];
    }
}
