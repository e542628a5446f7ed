/*
 * Declares a client for requesting verification support info; instances are never built here but
 * looked up by interface class through OooOO0 on an o00OO0oO.OooO0o.
 */
package app.lantetra.internal

import com.google.android.gms.tasks.Task

interface FpnvVerificationClient {
    companion object {
        fun getClient(): FpnvVerificationClient {
            return getClient(o00OO0oO.OooO0o.OooOO0o())
        }

        fun getClient(firebaseApp: o00OO0oO.OooO0o): FpnvVerificationClient {
            return firebaseApp.OooOO0(FpnvVerificationClient::class.java) as FpnvVerificationClient
        }
    }

    fun requestSupportInfo(): Task<*>
}
