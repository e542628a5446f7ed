/*
 * Starts an attestation by wrapping the nonce and API key in an AttestRequest and passing it to
 * the client's OooO0oO, returning whatever that call returns.
 */
package safetynet;

import safetynet2.AttestationApi;

/** Provides convenient access to the SafetyNet API. */
public final class SafetyNetRequests implements AttestationApi {

    public static com.google.android.gms.common.api.OooO0oO attest(
            com.google.android.gms.common.api.OooO0o0_2 client, byte[] nonce, String apiKey) {
        return client.OooO0oO(new AttestRequest(client, nonce, apiKey));
    }
}
