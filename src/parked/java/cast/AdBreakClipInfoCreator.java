/*
 * Rebuilds an AdBreakClipInfo from a parcel. Headers are read in a loop until the position reaches
 * the end value from SafeParcelReader.Oooo00O, each known field id fills one local, and unknown
 * ids go to Oooo000. OooOOOO is then called with the same end before the object is built.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.AdBreakClipInfo;
import com.google.android.gms.cast.VastAdsRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdBreakClipInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        String str = null;
        int end = SafeParcelReader.Oooo00O(parcel);
        // Both longs start at 0, and all strings and the VastAdsRequest start at null, which is
        // what the constructor receives for any field the parcel lacks.
        long j = 0;
        long j2 = j;
        VastAdsRequest vastAdsRequest = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        String str6 = null;
        String str7 = null;
        String str8 = null;
        String str9 = null;
        // Fields may arrive in any order because each header is dispatched by its id; a repeated
        // id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str6 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    str5 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    j = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    str4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    str7 = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 10:
                    str9 = SafeParcelReader.createString(parcel, header);
                    break;
                case 11:
                    j2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 12:
                    str8 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    // The nested request is decoded from the same parcel with
                    // VastAdsRequest.CREATOR.
                    vastAdsRequest = (VastAdsRequest) SafeParcelReader.createParcelable(parcel, header, VastAdsRequest.CREATOR);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Arguments are passed in ascending field-id order, from field 2 through field 13, so for
        // example the tenth argument j2 comes from field 11.
        return new AdBreakClipInfo(str6, str5, j, str4, str3, str2, str7, str, str9, j2, str8, vastAdsRequest);
    }

    public final Object[] newArray(int i) {
        return new AdBreakClipInfo[i];
    }
}
