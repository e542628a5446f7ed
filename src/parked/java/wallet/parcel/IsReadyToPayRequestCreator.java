/*
 * Decodes an IsReadyToPayRequest from a SafeParcelable Parcel. Fields 2 and 6 are integer lists,
 * fields 4, 5 and 8 are strings, and field 7 is a boolean. Field ids 1 and 3 are not read and fall
 * to the skip branch.
 */
package wallet.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.IsReadyToPayRequest;

import java.util.ArrayList;

public final class IsReadyToPayRequestCreator
    implements android.os.Parcelable.Creator
{

    public IsReadyToPayRequestCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        String s1 = null;
        ArrayList arraylist = null;
        String s2 = null;
        ArrayList arraylist1 = null;
        // When a field is absent, the boolean stays false and the lists and strings stay null.
        boolean flag = false;
        do
        {
            if(parcel.dataPosition() < i)
            {
                int j = SafeParcelReader.readHeader(parcel);
                switch(SafeParcelReader.getFieldId(j))
                {
                // Case order does not matter here. Dispatch is by id, and the parcel may list
                // fields in any order.
                case 4:
                    s = SafeParcelReader.createString(parcel, j);
                    break;

                case 2:
                    arraylist1 = SafeParcelReader.createIntegerList(parcel, j);
                    break;

                case 5:
                    s1 = SafeParcelReader.createString(parcel, j);
                    break;

                case 6:
                    arraylist = SafeParcelReader.createIntegerList(parcel, j);
                    break;

                case 7:
                    flag = SafeParcelReader.readBoolean(parcel, j);
                    break;

                case 8:
                    s2 = SafeParcelReader.createString(parcel, j);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, j);
                    break;
                }
            } else
            {
                SafeParcelReader.ensureAtEnd(parcel, i);
                // The constructor takes fields in id order 2, 4, 5, 6, 7, 8. That is why
                // arraylist1 (field 2) comes first and arraylist (field 6) fourth.
                return new IsReadyToPayRequest(arraylist1, s, s1, arraylist, flag, s2);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new IsReadyToPayRequest[i];
    }
}
