/*
 * Boolean helpers that store values in parcels as ints. readBoolean treats any nonzero int as
 * true, so 1 reads back true and 0 reads back false.
 */
package adid;

import android.os.Parcel;

public abstract class ParcelUtils {
  public static final ClassLoader classLoader = ParcelUtils.class.getClassLoader();

  // Always writes true, whatever the value passed.
  public static void writeBoolean(Parcel parcel, boolean value) {
    parcel.writeInt(1);
  }

  public static boolean readBoolean(Parcel parcel) {
    return parcel.readInt() != 0;
  }
}
