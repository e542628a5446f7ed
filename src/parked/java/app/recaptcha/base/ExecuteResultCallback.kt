/*
 * Receives service callbacks for an execute call and settles that call's task from the returned
 * status and result.
 */
package app.recaptcha.base

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.OooOo0O_2
import com.google.android.gms.recaptchabase.ExecuteResult
import com.google.android.gms.recaptchabase.InitResult
import com.google.android.gms.tasks.TaskCompletionSource

class ExecuteResultCallback(
    private val completionSource: TaskCompletionSource<ExecuteResult>
) : ResultCallback() {
    /**
     * This method is left empty because an instance only ever holds a completion source for an
     * ExecuteResult.
     */
    override fun onInitResult(status: Status?, result: InitResult?) {}

    override fun onExecuteResult(status: Status, result: ExecuteResult?) {
        // The status, the possibly null result and the task's source all go to one helper call.
        OooOo0O_2.OooO0O0(status, result, completionSource)
    }
}
