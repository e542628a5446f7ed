/*
 * Rebuilds CastOptions from a Parcel. Tagged values are read in whatever order they arrive into
 * local variables that start at defaults, and all seventeen locals are then passed to the
 * CastOptions constructor. The nested LaunchOptions, CastMediaOptions, zzj and zzl values are read
 * through each type's own CREATOR.
 */
package app.cast.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.zzj;
import com.google.android.gms.cast.framework.zzl;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class CastOptionsCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int i) {
      return new CastOptions[i];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.Oooo00O(parcel);
      // Every local starts at null, 0, 0.0 or false. For example, a parcel holding only a case-2
      // header yields a CastOptions with that string and every other argument at its default.
      String str = null;
      ArrayList arrayList = null;
      ArrayList arrayList2 = null;
      CastMediaOptions castMediaOptions = null;
      LaunchOptions launchOptions = null;
      zzl zzlVar = null;
      zzj zzjVar = null;
      double d = 0.0d;
      int i = 0;
      boolean z = false;
      boolean z2 = false;
      boolean z3 = false;
      boolean z4 = false;
      boolean z5 = false;
      boolean z6 = false;
      boolean z7 = false;
      boolean z8 = false;
      // The loop is driven by data position, not by header order, so values may arrive in any
      // order; a case that repeats overwrites the value read earlier.
      while (parcel.dataPosition() < end) {
         int header = SafeParcelReader.OooOo(parcel);
         // Cases 2 through 18 each fill one local. Cases 4, 6, 8, 10, 11, 12, 14 and 16 read
         // booleans into z through z8 in that order, and the constructor call below relies on that
         // mapping.
         switch (SafeParcelReader.OooOOOo(header)) {
            case 2:
               str = SafeParcelReader.OooOO0(parcel, header);
               break;
            case 3:
               arrayList = SafeParcelReader.OooOO0o(parcel, header);
               break;
            case 4:
               z = SafeParcelReader.OooOOo0(parcel, header);
               break;
            case 5:
               launchOptions = (LaunchOptions) SafeParcelReader.OooO(parcel, header, LaunchOptions.CREATOR);
               break;
            case 6:
               z2 = SafeParcelReader.OooOOo0(parcel, header);
               break;
            case 7:
               castMediaOptions = (CastMediaOptions) SafeParcelReader.OooO(parcel, header, CastMediaOptions.CREATOR);
               break;
            case 8:
               z3 = SafeParcelReader.OooOOo0(parcel, header);
               break;
            case 9:
               d = SafeParcelReader.OooOo00(parcel, header);
               break;
            case 10:
               z4 = SafeParcelReader.OooOOo0(parcel, header);
               break;
            case 11:
               z5 = SafeParcelReader.OooOOo0(parcel, header);
               break;
            case 12:
               z6 = SafeParcelReader.OooOOo0(parcel, header);
               break;
            case 13:
               arrayList2 = SafeParcelReader.OooOO0o(parcel, header);
               break;
            case 14:
               z7 = SafeParcelReader.OooOOo0(parcel, header);
               break;
            case 15:
               i = SafeParcelReader.OooOoO(parcel, header);
               break;
            case 16:
               z8 = SafeParcelReader.OooOOo0(parcel, header);
               break;
            case 17:
               zzjVar = (zzj) SafeParcelReader.OooO(parcel, header, zzj.CREATOR);
               break;
            case 18:
               zzlVar = (zzl) SafeParcelReader.OooO(parcel, header, zzl.CREATOR);
               break;
            // Any value outside 2 through 18 is handed to Oooo000, and the loop then continues.
            default:
               SafeParcelReader.Oooo000(parcel, header);
         }
      }
      SafeParcelReader.OooOOOO(parcel, end);
      // Arguments follow case order, not declaration order. For example, launchOptions (case 5)
      // sits between z and z2, castMediaOptions (case 7) sits between z2 and z3, and arrayList2
      // (case 13) comes after z6.
      return new CastOptions(str, arrayList, z, launchOptions, z2, castMediaOptions, z3, d, z4, z5, z6, arrayList2, z7, i, z8, zzjVar, zzlVar);
   }
}
