/*
 * Decodes a CardInfo from a SafeParcelable Parcel: strings at fields 1 to 3, an int at field 4 and
 * a nested UserAddress at field 5. Unknown ids are skipped.
 */
package wallet.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.CardInfo;

public final class CardInfoCreator
    implements android.os.Parcelable.Creator
{

    public CardInfoCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // Reading continues until the parcel position reaches the end offset returned by this
        // header check.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        UserAddress useraddress = null;
        String s = null;
        String s1 = null;
        String s2 = null;
        // Absent fields keep these values, so an empty payload builds CardInfo(null, null, null,
        // 0, null).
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
                    s = SafeParcelReader.createString(parcel, k);
                    break;
                case 2:
                    s1 = SafeParcelReader.createString(parcel, k);
                    break;
                case 3:
                    s2 = SafeParcelReader.createString(parcel, k);
                    break;
                case 4:
                    j = SafeParcelReader.readInt(parcel, k);
                    break;
                case 5:
                    // The nested address is decoded with UserAddress.CREATOR within the bounds
                    // given by this field's header, then cast.
                    useraddress = (UserAddress)SafeParcelReader.createParcelable(parcel, k, UserAddress.CREATOR);
                    break;
                }
            } else
            {
                SafeParcelReader.ensureAtEnd(parcel, i);
                // Argument order follows field ids 1 to 5. A repeated id keeps its last value.
                return new CardInfo(s, s1, s2, j, useraddress);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new CardInfo[i];
    }
}
