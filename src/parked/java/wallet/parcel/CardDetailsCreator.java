/*
 * Decodes a zza card-details object from a SafeParcelable Parcel. Fields 2 through 10 and field 12
 * are strings, and field 11 is a boolean. Reading loops over field headers until the object's end
 * offset and skips unknown ids.
 */
package wallet.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.zza;

public final class CardDetailsCreator
    implements android.os.Parcelable.Creator
{

    public CardDetailsCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // i is the absolute end offset of this object's payload within the parcel.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        String s1 = null;
        String s2 = null;
        String s3 = null;
        String s4 = null;
        String s5 = null;
        String s6 = null;
        String s7 = null;
        String s8 = null;
        String s9 = null;
        // Unset strings stay null, and the flag stays false when field 11 is absent.
        boolean flag = false;
        do
        {
            if(parcel.dataPosition() < i)
            {
                int j = SafeParcelReader.readHeader(parcel);
                switch(SafeParcelReader.getFieldId(j))
                {
                // Fields may appear in any order in the parcel. Each assignment overwrites the
                // last, so a repeated id keeps its final value.
                case 2:
                    s = SafeParcelReader.createString(parcel, j);
                    break;

                case 3:
                    s1 = SafeParcelReader.createString(parcel, j);
                    break;

                case 4:
                    s2 = SafeParcelReader.createString(parcel, j);
                    break;

                case 5:
                    s3 = SafeParcelReader.createString(parcel, j);
                    break;

                case 6:
                    s4 = SafeParcelReader.createString(parcel, j);
                    break;

                case 7:
                    s5 = SafeParcelReader.createString(parcel, j);
                    break;

                case 8:
                    s6 = SafeParcelReader.createString(parcel, j);
                    break;

                case 9:
                    s7 = SafeParcelReader.createString(parcel, j);
                    break;

                case 10:
                    s8 = SafeParcelReader.createString(parcel, j);
                    break;

                case 11:
                    flag = SafeParcelReader.readBoolean(parcel, j);
                    break;

                case 12:
                    s9 = SafeParcelReader.createString(parcel, j);
                    break;

                // Ids outside 2 to 12, including 1, are skipped by their encoded size. This keeps
                // the position aligned on the next header.
                default:
                    SafeParcelReader.skipUnknownField(parcel, j);
                    break;
                }
            } else
            {
                SafeParcelReader.ensureAtEnd(parcel, i);
                // Constructor order is fields 2 to 10, then the boolean from field 11, then field
                // 12, so s9 comes after flag.
                return new zza(s, s1, s2, s3, s4, s5, s6, s7, s8, flag, s9);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new zza[i];
    }
}
