/*
 * Rebuilds a g0 from a parcel. Each pass reads an int k with OooOo and switches on OooOOOo(k):
 * keys 1 and 3 take ints, key 2 takes a string, and other keys go to Oooo000. The loop stops when
 * the position reaches i from Oooo00O.
 */
package app.lantetra.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.pnv.g0;

public final class OperationResultCreator implements Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    int i;
    int j;
    String s;
    s = null;
    i = SafeParcelReader.Oooo00O(parcel);
    j = 0;
    int type = 0;
    while (parcel.dataPosition() < i) {
      int k = SafeParcelReader.OooOo(parcel);
      switch (SafeParcelReader.OooOOOo(k)) {
        default:
          SafeParcelReader.Oooo000(parcel, k);
          break;
        case 1:
          j = SafeParcelReader.OooOoO(parcel, k);
          break;
        case 2:
          s = SafeParcelReader.OooOO0(parcel, k);
          break;
        case 3:
          type = SafeParcelReader.OooOoO(parcel, k);
          break;
      }
    }
    SafeParcelReader.OooOOOO(parcel, i);
    // Absent keys keep their defaults: j is 0, s is null and type is 0.
    return new g0(j, s, type);
  }

  public final Object[] newArray(int i) {
    return new g0[i];
  }
}
