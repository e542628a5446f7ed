/*
 * Gives callers a RecaptchaApi without exposing the internal RecaptchaBaseClient class.
 */
package app.recaptcha.api

import android.content.Context
import app.recaptcha.base.RecaptchaBaseClient

object RecaptchaApiFactory {

    /**
     * Creates a [RecaptchaApi] for the given context.
     */
    @JvmStatic
    fun createApi(context: Context): RecaptchaApi {
        // Each call constructs a new client.
        return RecaptchaBaseClient(context)
    }
}
