/*
 * Decodes a TransactionInfo from a SafeParcelable Parcel: an int at field 1 and strings at fields
 * 2 and 3. Unrecognized ids are skipped.
 */
package wallet.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.TransactionInfo;

public final class TransactionInfoCreator
    implements android.os.Parcelable.Creator
{

    public TransactionInfoCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // The returned value is the absolute parcel offset where this object ends, not a length.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        String s1 = null;
        // Absent fields keep these defaults, so an empty payload yields TransactionInfo(0, null,
        // null).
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
                case 1:
                    j = SafeParcelReader.readInt(parcel, k);
                    break;
                case 2:
                    s1 = SafeParcelReader.createString(parcel, k);
                    break;
                case 3:
                    s = SafeParcelReader.createString(parcel, k);
                    break;
                }
            } else
            {
                SafeParcelReader.ensureAtEnd(parcel, i);
                // Arguments follow field order: field 1, then field 2, then field 3. If an id
                // repeats, the last value read wins.
                return new TransactionInfo(j, s1, s);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new TransactionInfo[i];
    }
}
