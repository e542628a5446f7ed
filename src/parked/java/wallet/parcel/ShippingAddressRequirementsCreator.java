/*
 * Rebuilds a ShippingAddressRequirements from a SafeParcelable-encoded Parcel. It reads field 1 as
 * a list of strings and skips any other field id.
 */
package wallet.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.ShippingAddressRequirements;

import java.util.ArrayList;

public final class ShippingAddressRequirementsCreator
    implements android.os.Parcelable.Creator
{

    public ShippingAddressRequirementsCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // validateObjectHeader returns the absolute offset where this object's payload ends. The
        // loop reads field headers until the parcel position reaches that offset.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList arraylist = null;
        do
        {
            if(parcel.dataPosition() < i)
            {
                int j = SafeParcelReader.readHeader(parcel);
                switch(SafeParcelReader.getFieldId(j))
                {
                default:
                    SafeParcelReader.skipUnknownField(parcel, j);
                    break;
                case 1:
                    arraylist = SafeParcelReader.createStringList(parcel, j);
                    break;
                }
            } else
            {
                // ensureAtEnd throws if the reads ran past the declared end. If field 1 is absent,
                // the list reaches the constructor as null.
                SafeParcelReader.ensureAtEnd(parcel, i);
                return new ShippingAddressRequirements(arraylist);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ShippingAddressRequirements[i];
    }
}
