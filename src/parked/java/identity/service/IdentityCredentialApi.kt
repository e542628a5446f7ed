/*
 * Exposes clear state, create, get and signal state as Task-returning calls on an
 * IdentityCredentialService. Each public method builds a call descriptor holding a required
 * feature, a numeric code and a lambda, then submits it through an inherited method; the lambda
 * receives an IdentityCredentialClient and a TaskCompletionSource. It delegates to a companion run
 * helper, which wraps the source in a one-method callback and invokes the service with that
 * callback, the request and metadata taken from the client. The service replies on the callback,
 * which passes status, result and source to OooOo0O_2.OooO0O0.
 */
package identity.service

import android.content.Context
import android.os.Looper
import app.credential.parcel.CredentialClient
import com.google.android.gms.common.api.OooO00o_2
import com.google.android.gms.common.api.OooO0Oo_2
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.OooO0o
import com.google.android.gms.common.api.internal.OooOOO_2
import com.google.android.gms.common.api.internal.OooOo0O_2
import com.google.android.gms.common.api.internal.OooOo0_2
import com.google.android.gms.identitycredentials.ClearCredentialStateRequest
import com.google.android.gms.identitycredentials.ClearCredentialStateResponse
import com.google.android.gms.identitycredentials.CreateCredentialHandle
import com.google.android.gms.identitycredentials.CreateCredentialRequest
import com.google.android.gms.identitycredentials.GetCredentialRequest
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle
import com.google.android.gms.identitycredentials.SignalCredentialStateRequest
import com.google.android.gms.identitycredentials.SignalCredentialStateResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import credentials.CredentialFeatures
import credentials.CredentialMetadata

/**
 * API from the companion is passed to the superclass, so its builder decides how the
 * IdentityCredentialClient behind every call is created.
 */
class IdentityCredentialApi(context: Context) : OooO0Oo_2<OooO00o_2.OooO0Oo_2.OooO0O0_2>(
    context, API, OooO00o_2.OooO0Oo_2.OooO00o, OooO0Oo_2.OooO00o_2.OooO0OO
), CredentialClient {
    /**
     * Submitted through Oooo0o0 with feature CLEAR_CREDENTIAL_STATE and code 32708; the request is
     * captured by the lambda and only read once the lambda runs and reaches
     * runClearCredentialState.
     */
    override fun clearCredentialState(clearCredentialStateRequest: ClearCredentialStateRequest): Task<ClearCredentialStateResponse?> {
        val task = Oooo0o0(
            OooOo0_2.OooO00o<IdentityCredentialClient, ClearCredentialStateResponse?>()
                .OooO0Oo(
                    CredentialFeatures.CLEAR_CREDENTIAL_STATE
                )
                .OooO0O0 { identityCredentialClient: IdentityCredentialClient, taskCompletionSource: TaskCompletionSource<ClearCredentialStateResponse?> ->
                    runClearCredentialState(
                        clearCredentialStateRequest, identityCredentialClient,
                        taskCompletionSource
                    )
                }
                .OooO0o0(32708)
                .OooO00o()
        )
        return task
    }

    /**
     * Resolves to a CreateCredentialHandle, not a finished response, because
     * CreateCredentialCallback listens on onCreateCredentialHandle; this call uses code 32704.
     */
    override fun createCredential(
        createCredentialRequest: CreateCredentialRequest,
    ): Task<CreateCredentialHandle?> {
        val task = Oooo0o0(
            OooOo0_2.OooO00o<IdentityCredentialClient, CreateCredentialHandle?>()
                .OooO0Oo(
                    CredentialFeatures.CREATE_CREDENTIAL
                )
                .OooO0O0 { identityCredentialClient: IdentityCredentialClient, taskCompletionSource: TaskCompletionSource<CreateCredentialHandle?> ->
                    runCreateCredential(
                        createCredentialRequest, identityCredentialClient,
                        taskCompletionSource
                    )
                }
                .OooO0o0(32704).OooO00o()
        )
        return task
    }

    /**
     * Unlike the other three methods this one submits through Oooo00o instead of Oooo0o0, so it
     * follows whatever path that inherited method takes; it yields a PendingGetCredentialHandle
     * and uses code 32701.
     */
    override fun getCredential(getCredentialRequest: GetCredentialRequest): Task<PendingGetCredentialHandle?> {
        val task = Oooo00o(
            OooOo0_2.OooO00o<IdentityCredentialClient, PendingGetCredentialHandle?>().OooO0Oo(CredentialFeatures.GET_CREDENTIAL)
                .OooO0O0 { obj: IdentityCredentialClient, taskCompletionSource: TaskCompletionSource<PendingGetCredentialHandle?> ->
                    runGetCredential(
                        getCredentialRequest, obj,
                        taskCompletionSource
                    )
                }.OooO0o0(32701).OooO00o()
        )
        return task
    }

    /**
     * Same shape as clearCredentialState, with feature SIGNAL_CREDENTIAL_STATE and code 32709.
     */
    override fun signalCredentialState(
        signalCredentialStateRequest: SignalCredentialStateRequest,
    ): Task<SignalCredentialStateResponse?> {
        val task = Oooo0o0(
            OooOo0_2.OooO00o<IdentityCredentialClient, SignalCredentialStateResponse?>()
                .OooO0Oo(
                    CredentialFeatures.SIGNAL_CREDENTIAL_STATE
                )
                .OooO0O0 { identityCredentialClient: IdentityCredentialClient, taskCompletionSource: TaskCompletionSource<SignalCredentialStateResponse?> ->
                    runSignalCredentialState(
                        signalCredentialStateRequest, identityCredentialClient,
                        taskCompletionSource
                    )
                }
                .OooO0o0(32709).OooO00o()
        )
        return task
    }

    /**
     * Overrides only onClearCredentialState; any other callback falls to the adapter and throws,
     * so a clear request must be answered on exactly this method.
     */
    class ClearStateCallback internal constructor(taskCompletionSource: TaskCompletionSource<ClearCredentialStateResponse?>) :
        CredentialCallbackAdapter() {
        private val source: TaskCompletionSource<ClearCredentialStateResponse?> = taskCompletionSource

        override fun onClearCredentialState(
            status: Status,
            clearCredentialStateResponse: ClearCredentialStateResponse?,
        ) {
            // Status, the possibly null response and the source go together to OooOo0O_2.OooO0O0;
            // the callback keeps no other state and makes no decision on the status itself.
            OooOo0O_2.OooO0O0(status, clearCredentialStateResponse, source)
        }
    }

    /**
     * Holds the source for one create call; the handle, not a CreateCredentialResponse, is what
     * reaches the Task, so onCreateCredential stays rejected by the adapter.
     */
    class CreateCredentialCallback internal constructor(source: TaskCompletionSource<CreateCredentialHandle?>) :
        CredentialCallbackAdapter() {
        private val source: TaskCompletionSource<CreateCredentialHandle?> = source

        override fun onCreateCredentialHandle(
            status: Status,
            createCredentialHandle: CreateCredentialHandle?,
        ) {
            OooOo0O_2.OooO0O0(status, createCredentialHandle, source)
        }
    }

    /**
     * Internal, unlike its sibling callbacks, and built by runGetCredential.
     */
    internal class GetCredentialCallback(taskCompletionSource: TaskCompletionSource<PendingGetCredentialHandle?>) :
        CredentialCallbackAdapter() {
        private val source: TaskCompletionSource<PendingGetCredentialHandle?> = taskCompletionSource

        /**
         * A reply on onPendingImportCredentials or on any response method would throw instead of
         * reaching the source.
         */
        override fun onPendingGetCredential(
            status: Status,
            pendingGetCredentialHandle: PendingGetCredentialHandle?,
        ) {
            OooOo0O_2.OooO0O0(status, pendingGetCredentialHandle, source)
        }
    }

    /**
     * Mirrors ClearStateCallback for signal requests; each instance holds one source and so serves
     * one request.
     */
    class SignalStateCallback(taskCompletionSource: TaskCompletionSource<SignalCredentialStateResponse?>
    ) : CredentialCallbackAdapter() {
        private val source: TaskCompletionSource<SignalCredentialStateResponse?> = taskCompletionSource

        override fun onSignalCredentialState(
            status: Status,
            signalCredentialStateResponse: SignalCredentialStateResponse?,
        ) {
            OooOo0O_2.OooO0O0(status, signalCredentialStateResponse, source)
        }
    }

    /**
     * Property initializers run top to bottom, so clientBuilder and clientKey must stay above API;
     * moving API first would hand null to its constructor.
     */
    companion object {
        private val clientBuilder: OooO00o_2.OooO00o_3<IdentityCredentialClient, OooO00o_2.OooO0Oo_2.OooO0O0_2> = object :
            OooO00o_2.OooO00o_3<IdentityCredentialClient, OooO00o_2.OooO0Oo_2.OooO0O0_2>() {
            // Forwards all six arguments to newClient; apiOptions goes no further, since
            // IdentityCredentialClient's constructor has no parameter for it.
            override fun OooO0Oo(
                context: Context,
                looper: Looper,
                clientSettings: api.client.OooO0Oo_2,
                apiOptions: OooO00o_2.OooO0Oo_2.OooO0O0_2,
                connectionCallbacks: OooO0o,
                connectionFailedListener: OooOOO_2
            ): IdentityCredentialClient {
                return newClient(
                    context, looper, clientSettings,
                    apiOptions, connectionCallbacks,
                    connectionFailedListener
                )
            }

            fun newClient(
                context: Context,
                looper: Looper,
                commonSettings: api.client.OooO0Oo_2,
                apiOptions: OooO00o_2.OooO0Oo_2.OooO0O0_2,
                connectionCallbacks: OooO0o,
                connectionFailedListener: OooOOO_2
            ): IdentityCredentialClient {
                // Builds a new client on each call; fixed values such as 352 and the service
                // action come from IdentityCredentialClient itself, not from here.
                return IdentityCredentialClient(
                    context,
                    looper,
                    commonSettings,
                    connectionCallbacks,
                    connectionFailedListener
                )
            }
        }

        /**
         * A fresh key instance, paired with clientBuilder inside API.
         */
        val clientKey: OooO00o_2.OooO0oO<IdentityCredentialClient> = OooO00o_2.OooO0oO()

        /**
         * JvmField exposes API to Java as a plain static field instead of a getter.
         */
        @JvmField
        val API: OooO00o_2<OooO00o_2.OooO0Oo_2.OooO0O0_2> = OooO00o_2(
            "IdentityCredentials.API", clientBuilder, clientKey
        )

        /**
         * The callback is built before the service call so it already holds the source when the
         * service may answer; client.OooOoo0() supplies the argument for getApiMetadata.
         */
        private fun runClearCredentialState(
            request: ClearCredentialStateRequest, client: IdentityCredentialClient,
            source: TaskCompletionSource<ClearCredentialStateResponse?>,
        ) {
            val clearStateCallback = ClearStateCallback(source)
            (client.Oooo00o() as IdentityCredentialService)
                .clearCredentialState(
                    clearStateCallback,
                    request,
                    CredentialMetadata.getApiMetadata(client.OooOoo0())
                )
        }

        /**
         * The callback type decides which reply reaches the source: only onCreateCredentialHandle
         * is overridden, so the service's create call must answer there.
         */
        private fun runCreateCredential(
            request: CreateCredentialRequest, client: IdentityCredentialClient,
            source: TaskCompletionSource<CreateCredentialHandle?>,
        ) {
            val createCredentialCallback = CreateCredentialCallback(source)
            (client.Oooo00o() as IdentityCredentialService)
                .createCredential(
                    createCredentialCallback,
                    request,
                    CredentialMetadata.getApiMetadata(client.OooOoo0())
                )
        }

        /**
         * Public, unlike the other run helpers, though the steps are the same: new callback, cast
         * of client.Oooo00o(), then getCredential with callback, request and metadata.
         */
        fun runGetCredential(
            request: GetCredentialRequest, client: IdentityCredentialClient,
            source: TaskCompletionSource<PendingGetCredentialHandle?>,
        ) {
            val getCredentialCallback = GetCredentialCallback(source)
            (client.Oooo00o() as IdentityCredentialService)
                .getCredential(
                    getCredentialCallback,
                    request,
                    CredentialMetadata.getApiMetadata(client.OooOoo0())
                )
        }

        /**
         * If client.Oooo00o() does not return an IdentityCredentialService, the cast throws
         * ClassCastException before the service is called, so the new callback is never invoked.
         */
        private fun runSignalCredentialState(
            request: SignalCredentialStateRequest,
            client: IdentityCredentialClient, source: TaskCompletionSource<SignalCredentialStateResponse?>,
        ) {
            val signalStateCallback = SignalStateCallback(source)
            (client.Oooo00o() as IdentityCredentialService)
                .signalCredentialState(
                    signalStateCallback,
                    request,
                    CredentialMetadata.getApiMetadata(client.OooOoo0())
                )
        }
    }
}
