/*
 * Decodes incoming SafetyNet callback transactions and sends each one to the matching
 * SafetyNetCallbacks method. SafetyNetCallbackBinder checks the interface token and then calls
 * dispatchTransaction. Each case reads its arguments from the parcel in the order the sender wrote
 * them. No case writes anything into the reply parcel.
 */
package safetynet;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafeBrowsingData;
import com.google.android.gms.safetynet.zza;
import com.google.android.gms.safetynet.zzd;
import com.google.android.gms.safetynet.zzf;
import com.google.android.gms.safetynet.zzh;

public abstract class SafetyNetCallbackStub extends SafetyNetCallbackBinder
        implements SafetyNetCallbacks {
    public SafetyNetCallbackStub() {
        super("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(
            int code, Parcel source, Parcel reply, int flags) {
        // Most cases read a Status first and then a payload; reading in any other order would
        // decode the wrong bytes into every later argument.
        switch (code) {
            case 1: {
                // Code 1 is the only code AttestCallback handles; SafetyNetCallbackAdapter makes
                // several of the others throw.
                onAttestationResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR),
                        (zza) ParcelHelper.createParcelable(source, zza.CREATOR)
                );
                return true;
            }
            // Code 2 is the only case without a Status; its whole payload is a single string.
            case 2: {
                onStringResult(
                        source
                                .readString()
                );
                return true;
            }
            case 6: {
                onLookupResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR),
                        (zzf) ParcelHelper.createParcelable(source, zzf.CREATOR)
                );
                return true;
            }
            case 8: {
                onHarmfulAppsResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR),
                        (zzd) ParcelHelper.createParcelable(source, zzd.CREATOR)
                );
                return true;
            }
            // Codes 10 and 4 share one layout, a Status then a boolean, so only the code decides
            // whether onBooleanResult or onVerifyAppsResult runs.
            case 10: {
                onBooleanResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR),
                        ParcelHelper.readBoolean(source)
                );
                return true;
            }
            case 11: {
                onStatusResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR)
                );
                return true;
            }
            case 3: {
                onSafeBrowsingResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR),
                        (SafeBrowsingData) ParcelHelper.createParcelable(source, SafeBrowsingData.CREATOR)
                );
                return true;
            }
            case 4: {
                onVerifyAppsResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR),
                        ParcelHelper.readBoolean(source)
                );
                return true;
            }
            case 15: {
                onRecaptchaResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR),
                        (zzh) ParcelHelper.createParcelable(source, zzh.CREATOR)
                );
                return true;
            }
            case 16: {
                // Code 16 reads three values in a fixed order: Status, then string, then int.
                onUrlThreatResult(
                        (Status) ParcelHelper.createParcelable(source, Status.CREATOR),
                        source
                                .readString(),
                        source
                                .readInt()
                );
                return true;
            }
            // Unlisted codes such as 5, 7 or 9 return false, which tells the binder layer the
            // transaction was not handled.
            default: {
                return false;
            }
        }
    }
}
