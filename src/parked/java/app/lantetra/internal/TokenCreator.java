/*
 * Rebuilds a c from a parcel, looping until the position reaches i from Oooo00O. Each pass reads
 * an int j with OooOo; when OooOOOo(j) is 1, the string from OooOO0 is kept, and otherwise j goes
 * to Oooo000.
 */
package app.lantetra.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.pnv.c;

public final class TokenCreator implements Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    int i;
    String identityData;
    i = SafeParcelReader.Oooo00O(parcel);
    identityData = null;
    while (parcel.dataPosition() < i) {
      int j = SafeParcelReader.OooOo(parcel);
      if (SafeParcelReader.OooOOOo(j) != 1)
        SafeParcelReader.Oooo000(parcel, j);
      else
        identityData = SafeParcelReader.OooOO0(parcel, j);
    }
    SafeParcelReader.OooOOOO(parcel, i);
    // identityData stays null if no key 1 appears.
    return new c(identityData);
  }

  public final Object[] newArray(int i) {
    return new c[i];
  }
}
