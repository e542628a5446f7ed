/*
 * Rebuilds a zza from a Parcel that carries one string field.
 */
package cast.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.internal.zza;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringParcelCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.Oooo00O(parcel);
    String msg = null;
    // Reads field headers until the position reaches end. Field id 2 becomes the message and any
    // other id goes to Oooo000. A parcel without field 2 yields zza(null).
    while (parcel.dataPosition() < end) {
      int field = SafeParcelReader.OooOo(parcel);
      switch (SafeParcelReader.OooOOOo(field)) {
        case 2:
          msg = SafeParcelReader.OooOO0(parcel, field);
          break;
        default:
          SafeParcelReader.Oooo000(parcel, field);
          break;
      }
    }
    SafeParcelReader.OooOOOO(parcel, end);
    return new zza(msg);
  }

  @Override
  public Object[] newArray(int size) {
    return new zza[size];
  }
}
