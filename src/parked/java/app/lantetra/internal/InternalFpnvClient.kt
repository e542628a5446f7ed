/*
 * Sends the support-info request to the bound service. requestVerificationSupportInfo wraps the
 * work in a read call that needs the verification support feature, and when that call runs,
 * sendSupportInfoRequest hands a SupportInfoCallback and the serialized request to the service
 * proxy. The transaction is one-way, so the result arrives only through the callback, which holds
 * the TaskCompletionSource behind the returned Task.
 */
package app.lantetra.internal

import android.content.Context
import android.os.Parcel
import app.logging.TagLogger
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.api.ComplianceOptions
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.internal.TaskApiCall
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.pnv.j0
import com.google.firebase.pnv.p

class InternalFpnvClient(context: Context) :
    GoogleApi<Api.ApiOptions.NoOptions>(
        context,
        FpnvApi.FPNV_API,
        Api.ApiOptions.NO_OPTIONS,
        GoogleApi.Settings.DEFAULT_SETTINGS,
    ) {

    fun requestVerificationSupportInfo(request: p): Task<*> {
        LOG.logInfo("Requesting verification support info.")

        // The builder's feature requirement ties this call to the verification support feature,
        // and doRead runs it against a connected FpnvServiceClient.
        return doRead(
            TaskApiCall.builder<FpnvServiceClient, j0>()
                .setFeatures(FpnvFeatures.VERIFICATION_SUPPORT_FEATURE)
                .run { serviceClient: FpnvServiceClient, completionSource: TaskCompletionSource<j0> ->
                    sendSupportInfoRequest(request, serviceClient, completionSource)
                }
                .setMethodKey(37303)
                .build(),
        )
    }

    companion object {
        @JvmField
        val LOG = TagLogger("fpnvsdk", "InternalFpnvClient")

        private fun sendSupportInfoRequest(
            request: p,
            clientImpl: FpnvServiceClient,
            completionSource: TaskCompletionSource<j0>,
        ) {
            val callback = SupportInfoCallback(completionSource)

            val serviceImpl = clientImpl.Oooo00o() as FpnvCallbacksInterface
            // Metadata built from the client's compliance options is written after the request, so
            // the service gets it with every call.
            val apiMetadata = ApiMetadata.o0000O0(ComplianceOptions.o0000O0O(clientImpl.OooOoo0()).OooO00o())

            // Interface token, callback binder, then each parcelable behind a presence flag; sent as transaction 3.
            val proxy = serviceImpl as FpnvCallbacksProxy
            val parcel = Parcel.obtain()
            parcel.writeInterfaceToken("com.google.firebase.pnv.internal.IFpnvService")
            // Writing the callback as a binder lets the service call back into this process with
            // the reply.
            parcel.writeStrongBinder(callback)
            if (request == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
            }
            if (apiMetadata == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                apiMetadata.writeToParcel(parcel, 0)
            }
            // A one-way transaction returns without a reply, so the task stays pending until the
            // service invokes the callback binder written above.
            proxy.transactOneway(parcel, 3)
        }
    }
}
