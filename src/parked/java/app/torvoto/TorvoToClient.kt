/*
 * Exposes the three restore-credential operations (clear, get and create) as Tasks. Each public
 * method builds a TaskApiCall that names a required Blockstore feature and a method key, then
 * submits it through doRead. When the call runs, it receives the connected
 * TorvoToGmsClient and a TaskCompletionSource. A companion helper wraps that source in a
 * result callback and calls the matching method on the bound service. The service answers through
 * the callback, which passes the Status, the result and the source to TaskUtil.OooO0O0. The
 * companion's key, builder and Api tie this GoogleApi to TorvoToGmsClient.
 */
package app.torvoto

import android.content.Context
import android.os.Looper
import api.client.ClientSettings
import blockstore.BlockstoreFeatures
import com.google.android.gms.auth.blockstore.restorecredential.ClearRestoreCredentialRequest
import com.google.android.gms.auth.blockstore.restorecredential.CreateRestoreCredentialRequest
import com.google.android.gms.auth.blockstore.restorecredential.CreateRestoreCredentialResponse
import com.google.android.gms.auth.blockstore.restorecredential.GetRestoreCredentialRequest
import com.google.android.gms.auth.blockstore.restorecredential.GetRestoreCredentialResponse
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.api.internal.TaskApiCall
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import credentials.TorvoToApi

/**
 * Uses no options and the default settings, so every instance built from a Context is configured
 * the same way, and callers reach it through TorvoToApi.
 */
class TorvoToClient(
    context: Context
) : GoogleApi<Api.ApiOptions.NoOptions>(
    context,
    torvoToApi,
    Api.ApiOptions.NO_OPTIONS,
    GoogleApi.Settings.DEFAULT_SETTINGS
), TorvoToApi {
    companion object {
        /**
         * Identifies TorvoToGmsClient inside the Api definition below, which pairs it
         * with the builder.
         */
        private val clientKey = Api.ClientKey<TorvoToGmsClient>()

        /**
         * Invoked by the GoogleApi machinery when a connection is needed. It only forwards its
         * arguments, because NoOptions carries nothing to apply.
         */
        private val clientBuilder = object :
            Api.AbstractClientBuilder<TorvoToGmsClient, Api.ApiOptions.NoOptions>() {
            override fun buildClient(
                context: Context,
                looper: Looper,
                clientSettings: ClientSettings,
                settings: Api.ApiOptions.NoOptions,
                iConnectionCallbacks: ConnectionCallbacks,
                iOnConnectionFailedListener: OnConnectionFailedListener
            ) : TorvoToGmsClient {
                return TorvoToGmsClient(
                    context,
                    looper,
                    clientSettings,
                    iConnectionCallbacks,
                    iOnConnectionFailedListener
                )
            }
        }

        /**
         * The Api passed to the GoogleApi constructor, which joins the builder and the key under
         * the given name.
         */
        private val torvoToApi = Api<Api.ApiOptions.NoOptions>(
            "TorvoTo.API",
            clientBuilder,
            clientKey
        )

        /**
         * Runs inside the TaskApiCall once the client is connected. The source is held by the
         * callback, so the Task stays open until the service calls onClearResult.
         */
        private fun doClear(
            request: ClearRestoreCredentialRequest,
            gmsClient: TorvoToGmsClient,
            taskCompletionSource: TaskCompletionSource<Boolean>
        ) {
            val callback: ClearCallback = ClearResultCallback(
                taskCompletionSource
            )
            // getService() is cast to TorvoToService, the type that
            // TorvoToGmsClient.createServiceInterface builds from the binder.
            val torvoToService = gmsClient.getService()
            (torvoToService as TorvoToService).clearTorvoTo(
                request,
                callback
            )
        }

        /**
         * Follows the same steps as doClear, but uses a CreateResultCallback whose source expects
         * a CreateRestoreCredentialResponse.
         */
        private fun doCreate(
            request: CreateRestoreCredentialRequest,
            gmsClient: TorvoToGmsClient,
            taskCompletionSource: TaskCompletionSource<CreateRestoreCredentialResponse>
        ) {
            val callback: CreateCallback = CreateResultCallback(
                taskCompletionSource
            )
            val torvoToService = gmsClient.getService()
            (torvoToService as TorvoToService).createTorvoTo(
                request,
                callback
            )
        }

        /**
         * Follows the same steps as doClear, but uses a GetResultCallback whose source expects a
         * GetRestoreCredentialResponse.
         */
        private fun doGet(
            request: GetRestoreCredentialRequest,
            gmsClient: TorvoToGmsClient,
            taskCompletionSource: TaskCompletionSource<GetRestoreCredentialResponse>
        ) {
            val callback: GetCallback = GetResultCallback(
                taskCompletionSource
            )
            val torvoToService = gmsClient.getService()
            (torvoToService as TorvoToService).getTorvoTo(
                request,
                callback
            )
        }
    }

    /**
     * Requires CLEAR_RESTORE_CREDENTIAL and uses method key 1694. The Task's value is whatever
     * Boolean reaches onClearResult.
     */
    override fun clearTorvoTo(
        request: ClearRestoreCredentialRequest
    ): Task<Boolean> {
        // All three operations go through doRead, so they share one submission path. The lambda's
        // first argument is the connected TorvoToGmsClient, and the second is the source
        // for this Task.
        return doRead(
            TaskApiCall.builder<TorvoToGmsClient, Boolean>()
                .setFeatures(BlockstoreFeatures.CLEAR_RESTORE_CREDENTIAL)
                .run { iMessengerCallbacks, taskCompletionSource ->
                    doClear(
                        request,
                        iMessengerCallbacks,
                        taskCompletionSource
                    )
                }
                .setMethodKey(1694)
                .build()
        )
    }

    /**
     * Requires GET_RESTORE_CREDENTIAL and uses method key 1695. The response arrives through
     * onGetResult.
     */
    override fun getTorvoTo(
        request: GetRestoreCredentialRequest
    ): Task<GetRestoreCredentialResponse> {
        return doRead(
            TaskApiCall.builder<TorvoToGmsClient, GetRestoreCredentialResponse>()
                .setFeatures(BlockstoreFeatures.GET_RESTORE_CREDENTIAL)
                .run { iMessengerCallbacks, taskCompletionSource ->
                    doGet(
                        request,
                        iMessengerCallbacks,
                        taskCompletionSource
                    )
                }
                .setMethodKey(1695)
                .build()
        )
    }

    /**
     * Requires CREATE_RESTORE_CREDENTIAL and uses method key 1693. The response arrives through
     * onCreateResult.
     */
    override fun createTorvoTo(
        request: CreateRestoreCredentialRequest
    ): Task<CreateRestoreCredentialResponse> {
        return doRead(
            TaskApiCall.builder<TorvoToGmsClient, CreateRestoreCredentialResponse>()
                .setFeatures(BlockstoreFeatures.CREATE_RESTORE_CREDENTIAL)
                .run { iMessengerCallbacks, taskCompletionSource ->
                    doCreate(
                        request,
                        iMessengerCallbacks,
                        taskCompletionSource
                    )
                }
                .setMethodKey(1693)
                .build()
        )
    }

    /**
     * The service calls back into this class for a clear request. Each instance holds the
     * completion source of a single call.
     */
    class ClearResultCallback(
        private val taskCompletionSource: TaskCompletionSource<Boolean>
    ) : ClearCallbackStub() {
        override fun onClearResult(
            status: Status,
            result: Boolean
        ) {
            // Nothing here checks status. Both the status and the result are handed, together with
            // the source, to TaskUtil.OooO0O0, which is the only place the source is used.
            TaskUtil.OooO0O0(
                status, result, taskCompletionSource
            )
        }
    }

    /**
     * Callback for a create request, built once per call by doCreate. It forwards in the same way
     * as ClearResultCallback.
     */
    class CreateResultCallback(
        private val taskCompletionSource: TaskCompletionSource<CreateRestoreCredentialResponse>
    ) : CreateCallbackStub() {
        override fun onCreateResult(
            status: Status,
            response: CreateRestoreCredentialResponse
        ) {
            TaskUtil.OooO0O0(
                status,
                response,
                taskCompletionSource
            )
        }
    }

    /**
     * Callback for a get request, built once per call by doGet. Its status and response go
     * unchanged to TaskUtil.OooO0O0 along with the source.
     */
    class GetResultCallback(
        private val taskCompletionSource: TaskCompletionSource<GetRestoreCredentialResponse>
    ) : GetCallbackStub() {
        override fun onGetResult(
            status: Status,
            response: GetRestoreCredentialResponse
        ) {
            TaskUtil.OooO0O0(
                status,
                response,
                taskCompletionSource
            )
        }
    }
}
