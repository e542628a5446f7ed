/*
 * Rebuilds an m0 from the string that OooOO0 reads when OooOOOo of the header int is 1. All other
 * headers go to Oooo000 until the position reaches i.
 */
package app.lantetra.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.pnv.m0;

public final class PhoneNumberCreator implements Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    int i;
    String s;
    i = SafeParcelReader.Oooo00O(parcel);
    s = null;
    while (parcel.dataPosition() < i) {
      int j = SafeParcelReader.OooOo(parcel);
      if (SafeParcelReader.OooOOOo(j) != 1)
        SafeParcelReader.Oooo000(parcel, j);
      else
        s = SafeParcelReader.OooOO0(parcel, j);
    }
    SafeParcelReader.OooOOOO(parcel, i);
    // s is null when key 1 never appears.
    return new m0(s);
  }

  public final Object[] newArray(int i) {
    return new m0[i];
  }
}
