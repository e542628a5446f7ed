/*
 * Implements RecaptchaApi by turning each initialize or execute request into a Task. Each method
 * builds a call descriptor with a feature tag, the call object that later reaches the connected
 * RecaptchaBaseGmsClient, and a fixed numeric code. It then hands that descriptor to Oooo00o.
 * RECAPTCHA_API bundles the client builder and key under one API name.
 */
package app.recaptcha.base

import android.content.Context
import app.recaptcha.api.RecaptchaApi
import app.recaptcha.api.RecaptchaFeatures
import com.google.android.gms.common.api.OooO00o_2
import com.google.android.gms.common.api.OooO0Oo_2
import com.google.android.gms.common.api.internal.OooOo0_2
import com.google.android.gms.recaptchabase.ExecuteRequest
import com.google.android.gms.recaptchabase.ExecuteResult
import com.google.android.gms.recaptchabase.InitRequest
import com.google.android.gms.recaptchabase.InitResult
import com.google.android.gms.tasks.Task

internal class RecaptchaBaseClient(context: Context) :
    OooO0Oo_2<OooO00o_2.OooO0Oo_2>(context, RECAPTCHA_API, OooO00o_2.OooO0Oo_2.OooO00o, OooO0Oo_2.OooO00o_2.OooO0OO),
    RecaptchaApi {

    override fun initialize(request: InitRequest): Task<InitResult?> =
        Oooo00o(OooOo0_2.OooO00o()
            .OooO0Oo(RecaptchaFeatures.INIT_FEATURE)
            .OooO0O0(InitCall(request))
            .OooO0o0(34001)
            .OooO00o())

    /**
     * Mirrors initialize, but uses EXECUTE_FEATURE, an ExecuteCall and its own code, so the two
     * calls stay distinct.
     */
    override fun execute(request: ExecuteRequest): Task<ExecuteResult?> =
        Oooo00o(OooOo0_2.OooO00o()
            .OooO0Oo(RecaptchaFeatures.EXECUTE_FEATURE)
            .OooO0O0(ExecuteCall(request))
            .OooO0o0(34002)
            .OooO00o())

    companion object {
        // CLIENT_BUILDER and CLIENT_KEY must stay declared above RECAPTCHA_API, because companion
        // properties initialize in declaration order and RECAPTCHA_API reads both.
        val CLIENT_BUILDER = RecaptchaBaseClientBuilder()

        val CLIENT_KEY = OooO00o_2.OooO0oO()

        val RECAPTCHA_API =
            OooO00o_2("RecaptchaBase.API", CLIENT_BUILDER, CLIENT_KEY)
    }
}
