/*
 * Rebuilds a j0 holding the list that OooOOO reads with g0.CREATOR when OooOOOo of the header int
 * is 1. Every other header goes to Oooo000 until the position reaches i.
 */
package app.lantetra.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.pnv.g0;
import com.google.firebase.pnv.j0;

import java.util.ArrayList;

public final class ListResultCreator implements Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    int i, j;
    ArrayList list;
    list = null;
    i = SafeParcelReader.Oooo00O(parcel);
    while (parcel.dataPosition() < i) {
      j = SafeParcelReader.OooOo(parcel);
      if (SafeParcelReader.OooOOOo(j) != 1)
        SafeParcelReader.Oooo000(parcel, j);
      else
        list = SafeParcelReader.OooOOO(parcel, j, g0.CREATOR);
    }
    SafeParcelReader.OooOOOO(parcel, i);
    // list is null, not empty, when key 1 is absent.
    return new j0(list);
  }

  public final Object[] newArray(int i) {
    return new j0[i];
  }
}
