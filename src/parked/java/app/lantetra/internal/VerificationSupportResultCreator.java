/*
 * Reads the same three-key layout as OperationResultCreator: ints for keys 1 and 3, a string for
 * key 2, and other keys passed to Oooo000. It loops until the position reaches i from Oooo00O,
 * then builds a VerificationSupportResult from the values.
 */
package app.lantetra.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.pnv.VerificationSupportResult;

public final class VerificationSupportResultCreator implements Parcelable.Creator {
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
    // Arguments follow key order 1, 2, 3; a missing key leaves 0 or null, so no key 2 gives a null
    // string.
    return new VerificationSupportResult(j, s, type);
  }

  public final Object[] newArray(int i) {
    return new VerificationSupportResult[i];
  }
}
