/*
 * Receives the attestation reply and passes it to its task, wrapped as an AttestResult, through
 * OooOO0.
 */
package safetynet;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.zza;

public final class AttestCallback extends SafetyNetCallbackAdapter {
    public final AttestTask task;

    public AttestCallback(AttestTask task) {
        this.task = task;
    }

    @Override
    public final void onAttestationResult(Status status, zza jwsData) {
        task.OooOO0(new AttestResult(status, jwsData));
    }
}
