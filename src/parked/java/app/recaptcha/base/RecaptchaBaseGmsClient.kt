/*
 * Supplies what a generic client base class needs for the recaptcha base service: its interface
 * descriptor, a start action, the supported features, and fixed flags and numbers. OooOo0O turns a
 * connected binder into a RecaptchaBaseService. It reuses an implementation in the same process
 * when one exists.
 */
package app.recaptcha.base

import android.content.Context
import android.os.IBinder
import android.os.Looper
import app.recaptcha.api.RecaptchaFeatures
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.internal.OooO0o
import com.google.android.gms.common.api.internal.OooOOO_2
import api.client.OooO0Oo_2
import api.client.OooO0o0_2

internal class RecaptchaBaseGmsClient(
    context: Context,
    looper: Looper,
    clientSettings: OooO0Oo_2,
    connectionCallbacks: OooO0o,
    connectionFailedListener: OooOOO_2
) : OooO0o0_2<RecaptchaBaseService>(
    context, looper, 380, clientSettings, connectionCallbacks, connectionFailedListener
) {
    override fun Oooo0o(): Boolean = true

    override fun OooOOOo(): Int = 17_895_000

    /**
     * This descriptor must match the string that OooOo0O queries, or the same-process lookup never
     * finds a match.
     */
    override fun Oooo0(): String =
        "com.google.android.gms.recaptchabase.internal.IRecaptchaBaseService"

    override fun OooOo0O(iBinder: IBinder): RecaptchaBaseService? {
        if (iBinder == null) {
            return null
        }
        // Prefer the local implementation when the service runs in this process
        val iInterface = iBinder.queryLocalInterface(
            "com.google.android.gms.recaptchabase.internal.IRecaptchaBaseService"
        )
        return if (iInterface is RecaptchaBaseService) {
            iInterface as RecaptchaBaseService
        } else {
            // Otherwise the binder is wrapped in a new RecaptchaBaseService, so every call goes
            // through that wrapper.
            RecaptchaBaseService(iBinder)
        }
    }

    /**
     * The shared ALL_FEATURES array is returned directly, not rebuilt on each call.
     */
    override fun OooOoO0(): Array<Feature?> =
        RecaptchaFeatures.ALL_FEATURES

    override fun Oooo0O0(): String =
        "com.google.android.gms.recaptchabase.service.START"

    override fun OoooOOo(): Boolean = false
}
