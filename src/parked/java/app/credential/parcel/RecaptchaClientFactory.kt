/*
 * Builds a CredentialClient for callers by constructing an IdentityCredentialApi around the given
 * context.
 */
package app.credential.parcel

import android.content.Context
import identity.service.IdentityCredentialApi

abstract class RecaptchaClientFactory {

    companion object {

        fun createClient(context: Context): CredentialClient {
            return IdentityCredentialApi(context)
        }
    }
}
