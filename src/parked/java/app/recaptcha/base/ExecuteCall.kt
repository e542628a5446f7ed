/*
 * Forwards a stored execute request to the connected RecaptchaBaseGmsClient, so that the service's
 * answer completes a task.
 */
package app.recaptcha.base

import com.google.android.gms.common.api.internal.OooOOo0_2
import com.google.android.gms.recaptchabase.ExecuteRequest
import com.google.android.gms.recaptchabase.ExecuteResult
import com.google.android.gms.tasks.TaskCompletionSource

class ExecuteCall(private val request: ExecuteRequest) : OooOOo0_2 {
    /**
     * Both arguments arrive untyped, so passing anything but a RecaptchaBaseGmsClient and a
     * TaskCompletionSource throws ClassCastException.
     */
    override fun accept(client: Any?, completionSource: Any?) {
        (client as RecaptchaBaseGmsClient)
            .Oooo00o()
            .execute(ExecuteResultCallback(completionSource as TaskCompletionSource<ExecuteResult>), request)
    }
}
