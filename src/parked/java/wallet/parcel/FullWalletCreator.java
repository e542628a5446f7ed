/*
 * Decodes a FullWallet from a SafeParcelable Parcel. Fields 2, 3 and 5 are strings, field 4 is a
 * nested zzaj, fields 6 and 7 are nested zza values, and field 8 is a string array. Fields 9 and
 * 10 are UserAddress values, field 11 is an InstrumentInfo array and field 12 is a
 * PaymentMethodToken. Each nested object is decoded by its own CREATOR within its field's bounds,
 * and the outer loop stops at this object's end offset.
 */
package wallet.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.InstrumentInfo;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.zza;
import com.google.android.gms.wallet.zzaj;

public final class FullWalletCreator
    implements android.os.Parcelable.Creator
{

    public FullWalletCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // i marks the end of the whole FullWallet payload, nested objects included.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        zzaj walletData = null;
        zza walletAddress = null;
        zza walletAddress1 = null;
        String s = null;
        String s1 = null;
        String s2 = null;
        String as[] = null;
        UserAddress useraddress = null;
        UserAddress useraddress1 = null;
        InstrumentInfo ainstrumentinfo[] = null;
        PaymentMethodToken paymentmethodtoken = null;
        // Every field is optional, so an empty payload yields a FullWallet with all eleven
        // arguments null.
        do
        {
            if(parcel.dataPosition() < i)
            {
                int j = SafeParcelReader.readHeader(parcel);
                switch(SafeParcelReader.getFieldId(j))
                {
                default:
                    // Unknown ids, including 1, are skipped by their encoded size, so later fields
                    // stay aligned.
                    SafeParcelReader.skipUnknownField(parcel, j);
                    break;
                case 2:
                    s = SafeParcelReader.createString(parcel, j);
                    break;
                case 3:
                    s1 = SafeParcelReader.createString(parcel, j);
                    break;
                case 4:
                    walletData = (zzaj)SafeParcelReader.createParcelable(parcel, j, zzaj.CREATOR);
                    break;
                case 5:
                    s2 = SafeParcelReader.createString(parcel, j);
                    break;
                case 6:
                    // Fields 6 and 7 share the zza type and differ only by id, so swapping them
                    // would silently exchange the two values.
                    walletAddress = (zza)SafeParcelReader.createParcelable(parcel, j, zza.CREATOR);
                    break;
                case 7:
                    walletAddress1 = (zza)SafeParcelReader.createParcelable(parcel, j, zza.CREATOR);
                    break;
                case 8:
                    as = SafeParcelReader.createStringArray(parcel, j);
                    break;
                case 9:
                    useraddress = (UserAddress)SafeParcelReader.createParcelable(parcel, j, UserAddress.CREATOR);
                    break;
                case 10:
                    useraddress1 = (UserAddress)SafeParcelReader.createParcelable(parcel, j, UserAddress.CREATOR);
                    break;
                case 11:
                    // createTypedArray builds each array element with InstrumentInfo.CREATOR.
                    ainstrumentinfo = (InstrumentInfo[])SafeParcelReader.createTypedArray(parcel, j, InstrumentInfo.CREATOR);
                    break;
                case 12:
                    paymentmethodtoken = (PaymentMethodToken)SafeParcelReader.createParcelable(parcel, j, PaymentMethodToken.CREATOR);
                    break;
                }
            } else
            {
                SafeParcelReader.ensureAtEnd(parcel, i);
                // Arguments run in field-id order 2 through 12. A repeated id keeps only its last
                // value.
                return new FullWallet(s, s1, walletData, s2, walletAddress, walletAddress1, as, useraddress, useraddress1, ainstrumentinfo, paymentmethodtoken);
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        // Parcelable.Creator contract: returns a FullWallet array of the given size with null
        // slots.
        return new FullWallet[i];
    }
}
