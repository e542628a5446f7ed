/*
 * Tells the shared client base class how to reach the identity credential service: the action used
 * to start it, the interface descriptor it exposes, the features it advertises and how to wrap the
 * returned binder. The constructor passes its settings and connection listeners through unchanged,
 * adding the fixed 352. Every override returns a constant or a direct conversion, so all instances
 * are configured identically.
 */
package identity.service

import android.content.Context
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.internal.OooO0o
import com.google.android.gms.common.api.internal.OooOOO_2
import credentials.CredentialFeatures
import api.client.OooO0Oo_2
import api.client.OooO0o0_2

class IdentityCredentialClient(
    context: Context,
    looper: Looper,
    clientSettings: OooO0Oo_2,
    connectionCallbacks: OooO0o,
    connectionFailedListener: OooOOO_2
) : OooO0o0_2(
    context,
    looper,
    352,
    clientSettings,
    connectionCallbacks,
    connectionFailedListener
) {
    override fun OooOOOo(): Int {
        return 17895000
    }

    override fun OooOoO0(): Array<Feature> {
        // IdentityCredentialApi draws its single per-call features from this same
        // CredentialFeatures set.
        return CredentialFeatures.ALL_FEATURES
    }

    override fun Oooo0(): String {
        return "com.google.android.gms.identitycredentials.internal.IIdentityCredentialService"
    }

    override fun Oooo0O0(): String {
        return "com.google.android.gms.identitycredentials.service.START"
    }

    override fun Oooo0o(): Boolean {
        return true
    }

    override fun OoooOOo(): Boolean {
        return true
    }

    /**
     * Stub.asInterface turns the raw binder into an IdentityCredentialService; the run helpers in
     * IdentityCredentialApi cast the client's Oooo00o() result to this same type, so both must
     * agree.
     */
    override fun OooOo0O(binder: IBinder): IdentityCredentialService {
        return IdentityCredentialService.Stub.asInterface(binder)
    }

    companion object
}
