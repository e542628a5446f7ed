/*
 * Helpers for writing to an Android Parcel, with this class's class loader cached for reading
 * values back.
 */
package app.metrics.events;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class ParcelUtils {
  public static final ClassLoader classLoader;

  public static void writeStrongInterface(Parcel parcel, IInterface value) {
    if (value == null) {
      parcel.writeStrongBinder(null);
    } else {
      parcel.writeStrongBinder(value.asBinder());
    }
  }

  public static void writeParcelable(Parcel parcel, Parcelable parcelable) {
    // Writes the int 1 ahead of the object's own fields; a null parcelable throws here.
    parcel.writeInt(1);
    parcelable.writeToParcel(parcel, 0);
  }

  static {
    classLoader = ParcelUtils.class.getClassLoader();
  }
}
