/*
 * Decodes a zzg from a SafeParcelable-encoded Parcel. Its only known field, id 1, holds a Status.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzg;

public final class StatusCreator implements Parcelable.Creator {

   @Override
   public final Object[] newArray(int numElements) {
      return new zzg[numElements];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int fieldId = SafeParcelReader.validateObjectHeader(parcel);
      Status status = null;
      while (parcel.dataPosition() < fieldId) {
         int header = SafeParcelReader.readHeader(parcel);
         // Other ids are skipped; if id 1 never appears, the zzg gets a null Status.
         if (1 != SafeParcelReader.getFieldId(header)) {
            SafeParcelReader.skipUnknownField(parcel,header);
         } else {
            status = SafeParcelReader.createParcelable(parcel,header,Status.CREATOR);
         }
      }
      // Fails unless reading stopped exactly at the object's end.
      SafeParcelReader.ensureAtEnd(parcel,fieldId);
      return new zzg(status);
   }
}
