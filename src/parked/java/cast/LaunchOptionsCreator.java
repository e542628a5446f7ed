/*
 * Rebuilds a LaunchOptions from a safe-parcel. It reads the object header to find where the data
 * ends, then loops reading one field header at a time and dispatches on the field id. Unknown ids
 * are skipped, and a final check makes sure reading stopped exactly at the end position.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.CredentialsData;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LaunchOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        boolean relaunchIfRunning = false;
        String language = null;
        boolean androidCompatible = false;
        CredentialsData credentialsData = null;
        // Fields may come in any order; any field that is missing keeps its default of false or
        // null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            // Ids 2 and 4 are booleans (relaunchIfRunning, androidCompatible), 3 is the language
            // string and 5 a CredentialsData read through its CREATOR; any other id is skipped
            // using its header length.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        if (fieldId != 5) {
                            SafeParcelReader.Oooo000(parcel, header);
                        } else {
                            credentialsData = (CredentialsData) SafeParcelReader.OooO(parcel, header, CredentialsData.CREATOR);
                        }
                    } else {
                        androidCompatible = SafeParcelReader.OooOOo0(parcel, header);
                    }
                } else {
                    language = SafeParcelReader.OooOO0(parcel, header);
                }
            } else {
                relaunchIfRunning = SafeParcelReader.OooOOo0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new LaunchOptions(relaunchIfRunning, language, androidCompatible, credentialsData);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LaunchOptions[size];
    }
}
