/*
 * Rebuilds a SignInConfiguration from a safe-parcel object. createFromParcel reads field headers
 * until it reaches the object's end offset. It keeps field 2 as a string and field 5 as
 * GoogleSignInOptions, and skips any other field. It then checks that reading stopped exactly at
 * the end.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator for {@link SignInConfiguration}.
 */
public final class SignInConfigurationCreator
        implements Parcelable.Creator<SignInConfiguration> {

    @Override
    public final SignInConfiguration createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Both values stay null when their field is absent, and the constructor receives that
        // null.
        String value = null;
        GoogleSignInOptions options = null;
        // Looping to the end offset, not over a fixed count, lets unknown or reordered fields
        // through; a repeated field keeps its last value.
        while (parcel.dataPosition() < end) {
            int headerToken = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(headerToken)) {
                case 2:
                    value = SafeParcelReader.createString(parcel, headerToken);
                    break;
                case 5:
                    options = (GoogleSignInOptions) SafeParcelReader.createParcelable(parcel, headerToken,
                            GoogleSignInOptions.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, headerToken);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInConfiguration(value, options);
    }

    @Override
    public final SignInConfiguration[] newArray(int size) {
        return new SignInConfiguration[size];
    }
}
