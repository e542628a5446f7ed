/*
 * Converts GetServiceRequest to and from its safe-parcel form. writeToParcel emits field ids 1 to
 * 8 and 10 to 15, and createFromParcel reads those same ids back into constructor arguments. The
 * two methods must keep the same id-to-value pairing. Id 9 is never written and is skipped when
 * read.
 */
package api.client;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class GetServiceRequestCreator implements Parcelable.Creator {
    /**
     * Each call pairs a field id with one value of the request, and the id must match the case
     * that reads it back in createFromParcel. For example, id 4 is read as callingPackage and id
     * 15 as tag.
     */
    public static void writeToParcel(GetServiceRequest getServiceRequest, Parcel parcel, int flags) {
        // The value returned here is kept and passed to the final call, which closes the object
        // that these writes fill in.
        int start = o0000o0.OooO00o_2.OooO00o(parcel);
        o0000o0.OooO00o_2.OooOOOo(parcel, 1, getServiceRequest.o000000);
        o0000o0.OooO00o_2.OooOOOo(parcel, 2, getServiceRequest.o000000O);
        o0000o0.OooO00o_2.OooOOOo(parcel, 3, getServiceRequest.o000000o);
        o0000o0.OooO00o_2.OooOoO0(parcel, 4, getServiceRequest.o00000, false);
        o0000o0.OooO00o_2.OooOOOO(parcel, 5, getServiceRequest.o00000O0, false);
        // The calls for ids 6, 8, 10 and 11 also receive the caller's flags, because those values
        // are themselves parcelable objects or arrays of them.
        o0000o0.OooO00o_2.OooOoo0(parcel, 6, getServiceRequest.o00000O, flags, false);
        o0000o0.OooO00o_2.OooO0o0(parcel, 7, getServiceRequest.o00000OO, false);
        o0000o0.OooO00o_2.OooOo0o(parcel, 8, getServiceRequest.o00000Oo, flags, false);
        o0000o0.OooO00o_2.OooOoo0(parcel, 10, getServiceRequest.o00000o0, flags, false);
        o0000o0.OooO00o_2.OooOoo0(parcel, 11, getServiceRequest.o0000Ooo, flags, false);
        o0000o0.OooO00o_2.OooO0OO(parcel, 12, getServiceRequest.o00000oO);
        o0000o0.OooO00o_2.OooOOOo(parcel, 13, getServiceRequest.o00000oo);
        o0000o0.OooO00o_2.OooO0OO(parcel, 14, getServiceRequest.o0000);
        // Id 15 is taken from a method of the request rather than straight from a field.
        o0000o0.OooO00o_2.OooOoO0(parcel, 15, getServiceRequest.o0000O0(), false);
        o0000o0.OooO00o_2.OooO0O0(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GetServiceRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Scopes start at GetServiceRequest.o0000oo, and both feature arrays start at o0000oO. A
        // parcel that lacks ids 6, 10 or 11 therefore yields those shared defaults, never null.
        Scope[] defaultScopes = GetServiceRequest.o0000oo;
        // Extras start as an empty Bundle, so a request without field 7 still has a non-null
        // Bundle.
        Bundle extras = new Bundle();
        Feature[] defaultFeatures = GetServiceRequest.o0000oO;
        Feature[] apiFeatures = defaultFeatures;
        int version = 0;
        IBinder binder = null;
        Account account = null;
        String tag = null;
        int serviceId = 0;
        int clientVersion = 0;
        String callingPackage = null;
        boolean firstFlag = false;
        int extraValue = 0;
        boolean secondFlag = false;
        Feature[] features = defaultFeatures;
        Scope[] scopes = defaultScopes;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    serviceId = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    clientVersion = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    callingPackage = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 6:
                    scopes = (Scope[]) SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
                    break;
                case 7:
                    extras = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 8:
                    account = (Account) SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                    break;
                case 9:
                // Id 9 shares the skip with unknown ids. Cases 10 to 15, placed after the default
                // label, still match normally because switch dispatch does not depend on label
                // order.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 10:
                    features = (Feature[]) SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
                    break;
                case 11:
                    apiFeatures = (Feature[]) SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
                    break;
                case 12:
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 13:
                    extraValue = SafeParcelReader.readInt(parcel, header);
                    break;
                case 14:
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 15:
                    tag = SafeParcelReader.createString(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow id order 1 to 8 and then 10 to 15, so tag, read from id 15, comes
        // last.
        return new GetServiceRequest(version, serviceId, clientVersion, callingPackage, binder, scopes, extras, account, features, apiFeatures, firstFlag, extraValue, secondFlag, tag);
    }
}
