/*
 * Rebuilds a p from the list that OooO0oO reads when OooOOOo of the header int is 1. Other headers
 * go to Oooo000 until the position reaches i.
 */
package app.lantetra.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.pnv.p;

import java.util.ArrayList;

public final class ListWrapperCreator implements Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    int i;
    ArrayList list;
    i = SafeParcelReader.Oooo00O(parcel);
    list = null;
    while (parcel.dataPosition() < i) {
      int j = SafeParcelReader.OooOo(parcel);
      if (SafeParcelReader.OooOOOo(j) != 1)
        SafeParcelReader.Oooo000(parcel, j);
      else
        list = SafeParcelReader.OooO0oO(parcel, j);
    }
    SafeParcelReader.OooOOOO(parcel, i);
    // list is null, not empty, when key 1 is absent.
    return new p(list);
  }

  public final Object[] newArray(int i) {
    return new p[i];
  }
}
