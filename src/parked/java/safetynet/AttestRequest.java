/*
 * Stores one attestation's nonce and API key. When OooOOo runs with a SafetyNetClient, it sends
 * them together with the task's callback through the SafetyNet proxy.
 */
package safetynet;

import android.os.RemoteException;
import android.text.TextUtils;

public final class AttestRequest extends AttestTask {
    public final String apiKey;
    public final byte[] nonce;

    public AttestRequest(com.google.android.gms.common.api.OooO0o0_2 client, byte[] nonce, String apiKey) {
        super(client);
        this.nonce = nonce;
        this.apiKey = apiKey;
    }

    @Override
    public final void OooOOo(com.google.android.gms.common.api.OooO00o_2.OooO0O0_2 anyClient)
            throws RemoteException {
        SafetyNetClient client = (SafetyNetClient) anyClient;
        SafetyNetCallbacks callback = this.callback;
        byte[] nonce = this.nonce;
        String attestApiKey = this.apiKey;
        // A null or empty key falls back to the manifest entry
        // com.google.android.safetynet.ATTEST_API_KEY, and if that is missing too, "" is sent; so
        // attest(client, nonce, null) sends the manifest value.
        String apiKey = TextUtils.isEmpty(attestApiKey)
                ? client.getMetaDataValue("com.google.android.safetynet.ATTEST_API_KEY")
                : attestApiKey;
        ((SafetyNetServiceProxy) client.getService()).sendAttest(callback, nonce, apiKey);
    }
}
