/*
 * Rebuilds a zzdd from a parcel: the first call returns an end offset, the loop reads one field
 * header at a time and dispatches on the field id taken from it, storing known ids in locals and
 * passing all others to the default call. Fields absent from the parcel keep their starting
 * values, null for objects, false for flags and Long.MAX_VALUE for the long, and the final call
 * receives the end offset after the loop.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzdd;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public final class LocationRequestInternalCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.Oooo00O(parcel);
        LocationRequest locationRequest = null;
        ArrayList<ClientIdentity> clients = null;
        String tag = null;
        String contextAttributionTag = null;
        boolean flag8 = false;
        boolean flag9 = false;
        boolean waitForAccurateLocation = false;
        boolean triggerUpdate = false;
        // Field 14 missing means zzdd receives Long.MAX_VALUE here.
        long longExtra = Long.MAX_VALUE;
        while (parcel.dataPosition() < validateObjectHeader) {
            int header = SafeParcelReader.OooOo(parcel);
            // Ids 2 to 4, 6 and 7 aren't listed, so they reach the default call like any unknown
            // id.
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    locationRequest = SafeParcelReader.OooO(parcel, header, LocationRequest.CREATOR);
                    break;
                case 5:
                    clients = SafeParcelReader.OooOOO(parcel, header, ClientIdentity.CREATOR);
                    break;
                case 8:
                    flag8 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 9:
                    flag9 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 10:
                    tag = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 11:
                    waitForAccurateLocation = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 12:
                    triggerUpdate = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 13:
                    contextAttributionTag = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 14:
                    longExtra = SafeParcelReader.OooOoo0(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, validateObjectHeader);
        // Argument order follows zzdd's constructor, not field-id order: flags 8 and 9 come before
        // tag 10.
        return new zzdd(locationRequest, clients, flag8, flag9, tag, waitForAccurateLocation, triggerUpdate, contextAttributionTag, longExtra);
    }

    @Override
    public final Object[] newArray(int size) {
        // Sized for the platform's Parcelable array creation; elements start as null.
        return new zzdd[size];
    }
}
