/*
 * Rebuilds a LandmarkParcel from a safe-parcel stream. It reads field headers until the parcel
 * position reaches the end value from Oooo00O, assigns id, x, y and type by field numbers 1 to 4,
 * and passes every other number to Oooo000.
 */
package face.detector.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.vision.face.internal.client.LandmarkParcel;

public final class LandmarkParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // Fields missing from the parcel keep these zero defaults. For example, a parcel holding
        // only field 1 gives a landmark at 0,0 with type 0.
        int type = 0;
        float x = 0.0f;
        float y = 0.0f;
        int id = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            // When a field number appears twice, the later read overwrites the earlier value.
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    id = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 2:
                    x = SafeParcelReader.OooOo0O(parcel, header);
                    break;
                case 3:
                    y = SafeParcelReader.OooOo0O(parcel, header);
                    break;
                case 4:
                    type = SafeParcelReader.OooOoO(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // The constructor takes id, x, y, type, which differs from the order the locals are
        // declared in.
        return new LandmarkParcel(id, x, y, type);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LandmarkParcel[size];
    }
}
