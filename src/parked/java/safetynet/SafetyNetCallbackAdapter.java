/*
 * Leaves onAttestationResult as the one callback a subclass must write. Every other callback
 * throws UnsupportedOperationException, so a transaction carrying any other known code makes
 * dispatchTransaction throw instead of returning.
 */
package safetynet;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafeBrowsingData;
import com.google.android.gms.safetynet.zzd;
import com.google.android.gms.safetynet.zzf;
import com.google.android.gms.safetynet.zzh;

public abstract class SafetyNetCallbackAdapter extends SafetyNetCallbackStub {

    /**
     * The final overrides (string, URL-threat, boolean and recaptcha results) cannot be replaced
     * by subclasses, so codes 2, 16, 10 and 15 always throw.
     */
    @Override
    public final void onStringResult(String errorCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onUrlThreatResult(Status status, String str, int errorCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onBooleanResult(Status status, boolean soteria) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onRecaptchaResult(Status status, zzh response) {
        throw new UnsupportedOperationException();
    }

    /**
     * The remaining overrides are not final, so a subclass may handle status, lookup,
     * harmful-apps, safe-browsing or verify-apps results instead of throwing.
     */
    @Override
    public void onStatusResult(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onLookupResult(Status status, zzf response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onHarmfulAppsResult(Status status, zzd response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onSafeBrowsingResult(Status status, SafeBrowsingData response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onVerifyAppsResult(Status status, boolean verifyAppsUserResponse) {
        throw new UnsupportedOperationException();
    }
}
