/*
 * Rebuilds a zze from a parcel by reading field headers until the bound and dispatching on field
 * ids 2 to 9. Each known field fills its own local variable, and unknown ids are skipped. After
 * the loop, the same bound goes to OooOOOO before all eight values are passed to the zze
 * constructor.
 */
package app.clearcut;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.clearcut.zze;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.clearcut.zzr;
import com.google.android.gms.phenotype.ExperimentTokens;

/**
 * Creates zze instances from a parcel.
 */
public final class LogRequestCreator implements Parcelable.Creator {

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // The returned value serves as the loop bound and is passed again to OooOOOO after the
        // loop.
        int validate = SafeParcelReader.Oooo00O(parcel);
        zzr parcelable = null;
        byte[] exception = null;
        int[] expectedExceptionCode = null;
        String[] expectedWarningCodes = null;
        int[] secondIntArray = null;
        byte[][] byteArrays = null;
        ExperimentTokens[] experimentIDs = null;
        // Unlike the other fields, which default to null, field 8 defaults to true when it is
        // absent.
        boolean flag = true;
        while (parcel.dataPosition() < validate) {
            int logSource = SafeParcelReader.OooOo(parcel);
            // The field id is taken from each header. Ids 4 and 6 are both read with OooO0o, but
            // into separate int arrays.
            switch (SafeParcelReader.OooOOOo(logSource)) {
                case 2:
                    // The nested object is read with zzr.CREATOR, so its layout is handled by that
                    // creator.
                    parcelable = (zzr) SafeParcelReader.OooO(parcel, logSource, zzr.CREATOR);
                    break;
                case 3:
                    exception = SafeParcelReader.OooO0O0(parcel, logSource);
                    break;
                case 4:
                    expectedExceptionCode = SafeParcelReader.OooO0o(parcel,
                            logSource);
                    break;
                case 5:
                    expectedWarningCodes = SafeParcelReader.OooOO0O(parcel,
                            logSource);
                    break;
                case 6:
                    secondIntArray = SafeParcelReader.OooO0o(parcel, logSource);
                    break;
                case 7:
                    byteArrays = SafeParcelReader.OooO0OO(parcel, logSource);
                    break;
                case 8:
                    flag = SafeParcelReader.OooOOo0(parcel, logSource);
                    break;
                case 9:
                    // The array elements are built with ExperimentTokens.CREATOR.
                    experimentIDs = (ExperimentTokens[]) SafeParcelReader.OooOOO0(parcel,
                            logSource, ExperimentTokens.CREATOR);
                    break;
                default:
                    // Skipping unknown ids lets the loop keep advancing instead of stalling on an
                    // unrecognised field.
                    SafeParcelReader.Oooo000(parcel, logSource);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        // The constructor arguments follow field ids 2 through 9 in order, so a field added to the
        // parcel needs a matching case above and a matching argument here.
        return new zze(parcelable, exception, expectedExceptionCode, expectedWarningCodes, secondIntArray,
                byteArrays, flag, experimentIDs);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zze[size];
    }
}
