/*
 * Rebuilds a zzd from a SafeParcelable-encoded Parcel and creates typed zzd arrays. Fields arrive
 * in any order, keyed by id, and are read until the object's end position. They are then passed
 * positionally to the zzd constructor.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzd;

import java.util.List;

public final class ClientInfoCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int numElements) {
      return new zzd[numElements];
   }

   @Override
   public final Object createFromParcel(Parcel source) {
      // Returns the end position of this object's data, not a field id; the loop reads until it.
      int fieldId = SafeParcelReader.validateObjectHeader(source);
      String s = null;
      // Defaults apply when a field is absent: an empty list, null strings and nested zzd, and
      // zero ints.
      List list = ImmutableList.of();
      String s2 = null;
      String s3 = null;
      zzd zzd = null;
      int version = 0;
      int flag = 0;
      int sdk = 0;
      while (source.dataPosition() < fieldId) {
         int header = SafeParcelReader.readHeader(source);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               version = SafeParcelReader.readInt(source,header);
               break;
            case 2:
               flag = SafeParcelReader.readInt(source,header);
               break;
            case 3:
               s = SafeParcelReader.createString(source,header);
               break;
            case 4:
               s2 = SafeParcelReader.createString(source,header);
               break;
            case 5:
               sdk = SafeParcelReader.readInt(source, header);
               break;
            case 6:
               s3 = SafeParcelReader.createString(source, header);
               break;
            case 7:
               zzd = SafeParcelReader.createParcelable(source,header, zzd.CREATOR);
               break;
            case 8:
               list = SafeParcelReader.createTypedList(source,header, Feature.CREATOR);
               break;
            default:
               // Skips unknown ids by their encoded size, so extra fields don't break decoding.
               SafeParcelReader.skipUnknownField(source,header);
         }
      }
      SafeParcelReader.ensureAtEnd(source,fieldId);
      // Constructor order differs from id order: id 6's string precedes id 5's int, and id 8's
      // list precedes id 7's zzd.
      return new zzd(version,flag,s,s2,s3,sdk,list,zzd);
   }
}
