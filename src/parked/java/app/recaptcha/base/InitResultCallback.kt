/*
 * Receives service callbacks for an init call and settles that call's task from the returned
 * status and result.
 */
package app.recaptcha.base

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.OooOo0O_2
import com.google.android.gms.recaptchabase.ExecuteResult
import com.google.android.gms.recaptchabase.InitResult
import com.google.android.gms.tasks.TaskCompletionSource

class InitResultCallback(
    private val completionSource: TaskCompletionSource<InitResult>
) : ResultCallback() {
    /**
     * The status, the possibly null result and the task's source all go to one helper call.
     */
    override fun onInitResult(status: Status, result: InitResult?) {
        OooOo0O_2.OooO0O0(status, result, completionSource)
    }

    /**
     * Execute results are dropped because this instance only completes an init task.
     */
    override fun onExecuteResult(status: Status?, result: ExecuteResult?) {}
}
