/*
 * Pairs a Status with an optional zza attestation payload and exposes them as an
 * AttestationResult.
 */
package safetynet;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.zza;

import safetynet2.AttestationApi;

public final class AttestResult implements AttestationApi.AttestationResult {
    public final Status status;
    public final zza attestation;

    public AttestResult(Status status, zza response) {
        this.status = status;
        this.attestation = response;
    }

    @Override
    public final String getJws() {
        // With no payload, as in results built by AttestTask.OooO0o, getJws returns null instead
        // of throwing.
        zza payload = this.attestation;
        return payload == null ? null : payload.o0000O0();
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
