/*
 * Declares the four credential operations a client offers (create, clear state, get and signal
 * state), each taking its request object and returning an untyped Task that carries the
 * asynchronous result.
 */
package app.credential.parcel;

import com.google.android.gms.identitycredentials.ClearCredentialStateRequest;
import com.google.android.gms.identitycredentials.CreateCredentialRequest;
import com.google.android.gms.identitycredentials.GetCredentialRequest;
import com.google.android.gms.identitycredentials.SignalCredentialStateRequest;
import com.google.android.gms.tasks.Task;

public interface CredentialClient {
    Task createCredential(CreateCredentialRequest request);

    Task clearCredentialState(ClearCredentialStateRequest request);

    Task getCredential(GetCredentialRequest request);

    Task signalCredentialState(SignalCredentialStateRequest request);
}
