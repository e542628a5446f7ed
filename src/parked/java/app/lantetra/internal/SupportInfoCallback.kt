/*
 * Receives the service's info-list reply, logs whether it succeeded, then hands the status, the
 * j0, the completion source and the metadata to TaskUtil.OooO0OO.
 */
package app.lantetra.internal

import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.pnv.j0

class SupportInfoCallback(completionSource: TaskCompletionSource<j0>) :
    SupportInfoCallbackBase(completionSource) {

    @JvmField
    val completionSource: TaskCompletionSource<j0> = completionSource

    override fun onInfoListResult(result: Status, info: j0?, apiMetadata: ApiMetadata?) {
        // A success status with a null j0 is logged as a failure, but the status is still passed
        // on unchanged.
        if (result.isSuccess && info != null) {
            InternalFpnvClient.LOG.logInfo("Verification support info received.")
            InternalFpnvClient.LOG.logDebug("result: $info")
        } else {
            InternalFpnvClient.LOG.logWarning("Failed to get verification support info. Status: $result")
        }
        TaskUtil.OooO0OO(result, info, completionSource, apiMetadata)
    }
}
