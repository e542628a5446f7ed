/*
 * Decodes an InstrumentInfo from a SafeParcelable Parcel: strings at fields 2 and 3 and an int at
 * field 4. Field 1 and unknown ids are skipped.
 */
package wallet.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.InstrumentInfo;

public final class InstrumentInfoCreator
    implements android.os.Parcelable.Creator
{

    public InstrumentInfoCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // The header check returns the absolute offset where this object's payload ends.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        String s1 = null;
        // Without field 4 the int stays 0, and missing strings stay null.
        int j = 0;
        do
        {
            if(parcel.dataPosition() < i)
            {
                int k = SafeParcelReader.readHeader(parcel);
                switch(SafeParcelReader.getFieldId(k))
                {
                default:
                    SafeParcelReader.skipUnknownField(parcel, k);
                    break;
                case 2:
                    s = SafeParcelReader.createString(parcel, k);
                    break;
                case 3:
                    s1 = SafeParcelReader.createString(parcel, k);
                    break;
                case 4:
                    j = SafeParcelReader.readInt(parcel, k);
                    break;
                }
            } else
            {
                SafeParcelReader.ensureAtEnd(parcel, i);
                // Arguments follow field order 2, 3, 4. The ensureAtEnd call just before this
                // rejects a payload whose reads overran its end.
                return new InstrumentInfo(s, s1, j);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        // Creator contract: returns a typed array of the requested size with all elements null.
        return new InstrumentInfo[i];
    }
}
