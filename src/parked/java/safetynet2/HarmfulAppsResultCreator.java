/*
 * Rebuilds a zzd from a tagged parcel. Field 2 becomes a long, 3 a HarmfulAppsData array, 4 an int
 * and 5 a boolean. Unknown ids are skipped, and missing fields keep 0, null or false.
 */
package safetynet2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.zzd;

public final class HarmfulAppsResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        long longValue = 0L;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean flag = false;
        int intValue = 0;
        HarmfulAppsData[] harmfulApps = null;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 2: {
                    longValue = SafeParcelReader.readLong(parcel, header);
                    break;
                }
                case 3: {
                    // Each element is built by HarmfulAppsData.CREATOR; the cast relies on that
                    // creator's newArray returning a HarmfulAppsData[], as
                    // HarmfulAppsDataCreator.newArray does.
                    harmfulApps = (HarmfulAppsData[])SafeParcelReader.createTypedArray(parcel, header, 
                        HarmfulAppsData.CREATOR);
                    break;
                }
                case 4: {
                    intValue = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 5: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field order 2 to 5; a parcel holding only field 5 set to true gives
        // zzd(0, null, 0, true).
        return new zzd(longValue, harmfulApps, intValue, flag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzd[size];
    }
}
