/*
 * Base class for attestation calls. It creates one AttestCallback bound to this task, and OooO0o
 * builds a result holding only a Status.
 */
package safetynet;

import com.google.android.gms.common.api.Status;

public abstract class AttestTask extends SafetyNetCall {
    public final SafetyNetCallbacks callback = new AttestCallback(this);

    public AttestTask(com.google.android.gms.common.api.OooO0o0_2 client) {
        super(client);
    }

    @Override
    public final com.google.android.gms.common.api.OooOO0O OooO0o(Status status) {
        return new AttestResult(status, null);
    }
}
