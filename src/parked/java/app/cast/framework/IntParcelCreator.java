/*
 * Rebuilds a zzl from a Parcel. The loop reads headers until the data position reaches end. It
 * keeps the int read for any header whose OooOOOo value is 2, hands every other header to Oooo000,
 * and calls OooOOOO with end before constructing the result.
 */
package app.cast.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.framework.zzl;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzl[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // Stays 0 when no header yields 2, so such a parcel builds zzl(0); if several headers
        // yield 2, the last value read wins.
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            if (SafeParcelReader.OooOOOo(header) != 2) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                i = SafeParcelReader.OooOoO(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new zzl(i);
    }
}
