/*
 * Decodes CardRequirements from a SafeParcelable Parcel: an integer list at field 1, booleans at
 * fields 2 and 3, and an int at field 4. Other ids are skipped.
 */
package wallet.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.CardRequirements;

import java.util.ArrayList;

public final class CardRequirementsCreator
    implements android.os.Parcelable.Creator
{

    public CardRequirementsCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList arraylist = null;
        boolean flag = false;
        // Field 2 defaults to true, unlike field 3, so a parcel without field 2 still passes true
        // for that argument.
        boolean flag1 = true;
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
                    arraylist = SafeParcelReader.createIntegerList(parcel, k);
                    break;
                case 2:
                    flag1 = SafeParcelReader.readBoolean(parcel, k);
                    break;
                case 3:
                    flag = SafeParcelReader.readBoolean(parcel, k);
                    break;
                case 4:
                    j = SafeParcelReader.readInt(parcel, k);
                    break;
                }
            } else
            {
                // ensureAtEnd throws if the field reads consumed more than the object's declared
                // size.
                SafeParcelReader.ensureAtEnd(parcel, i);
                // Arguments run in field order 1, 2, 3, 4, so flag1 comes before flag. An empty
                // payload gives (null, true, false, 0).
                return new CardRequirements(arraylist, flag1, flag, j);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new CardRequirements[i];
    }
}
