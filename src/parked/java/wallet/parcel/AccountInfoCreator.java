/*
 * Decodes a zzau object from a SafeParcelable Parcel, taking a string from field 2 and a Bundle
 * from field 3. Field 1 and any other id are skipped.
 */
package wallet.parcel;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.zzau;

public final class AccountInfoCreator
    implements android.os.Parcelable.Creator
{

    public AccountInfoCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        String s = null;
        do
        {
            if(parcel.dataPosition() < i)
            {
                int j = SafeParcelReader.readHeader(parcel);
                // Each header packs a field id and a size. getFieldId extracts the id, and each
                // reader method consumes exactly that field's bytes.
                switch(SafeParcelReader.getFieldId(j))
                {
                default:
                    SafeParcelReader.skipUnknownField(parcel, j);
                    break;
                case 2:
                    s = SafeParcelReader.createString(parcel, j);
                    break;
                case 3:
                    bundle = SafeParcelReader.createBundle(parcel, j);
                    break;
                }
            } else
            {
                // ensureAtEnd rejects a payload whose reads ran past the declared end. Missing
                // fields arrive at the constructor as null.
                SafeParcelReader.ensureAtEnd(parcel, i);
                return new zzau(s, bundle);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new zzau[i];
    }
}
