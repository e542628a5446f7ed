/*
 * Forwards a stored init request to the connected RecaptchaBaseGmsClient and completes a task
 * through an InitResultCallback.
 */
package app.recaptcha.base

import com.google.android.gms.common.api.internal.OooOOo0_2
import com.google.android.gms.recaptchabase.InitRequest
import com.google.android.gms.recaptchabase.InitResult
import com.google.android.gms.tasks.TaskCompletionSource

class InitCall(private val request: InitRequest) : OooOOo0_2 {
    /**
     * The untyped arguments are cast, so a wrong client or source type fails with
     * ClassCastException.
     */
    override fun accept(client: Any?, completionSource: Any?) {
        (client as RecaptchaBaseGmsClient)
            .Oooo00o()
            .init(InitResultCallback(completionSource as TaskCompletionSource<InitResult>), request)
    }
}
