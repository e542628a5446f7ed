/*
 * Gives support-info callbacks a binder stub that rejects token and phone results with
 * UnsupportedOperationException, so onInfoListResult is the only reply a subclass has to
 * implement.
 */
package app.lantetra.internal

import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.pnv.c
import com.google.firebase.pnv.m0

abstract class SupportInfoCallbackBase(completionSource: TaskCompletionSource<*>) :
    FpnvCallbacksStub(), FpnvCallbacks {
    override fun onTokenResult(status: Status, token: c?, apiMetadata: ApiMetadata?) {
        throw UnsupportedOperationException()
    }

    override fun onPhoneResult(status: Status, token: m0?, apiMetadata: ApiMetadata?) {
        throw UnsupportedOperationException()
    }
}
