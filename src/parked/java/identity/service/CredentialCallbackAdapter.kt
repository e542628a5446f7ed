/*
 * Gives a base for single-purpose callback objects handed to the identity credential service,
 * overriding every callback of ContactsAdapter.Stub to throw UnsupportedOperationException. A
 * caller makes a subclass that overrides only the method its request is answered on, wraps
 * whatever should receive the result, and passes an instance along with the request. Because the
 * base throws for every other method, a reply on an unexpected method fails loudly instead of
 * being dropped. The base holds no state, so each subclass decides what it keeps.
 */
package identity.service

import com.google.android.gms.common.api.Status
import com.google.android.gms.identitycredentials.ClearCreationOptionsResponse
import com.google.android.gms.identitycredentials.ClearCredentialStateResponse
import com.google.android.gms.identitycredentials.ClearExportResponse
import com.google.android.gms.identitycredentials.ClearRegistryResponse
import com.google.android.gms.identitycredentials.CreateCredentialHandle
import com.google.android.gms.identitycredentials.CreateCredentialResponse
import com.google.android.gms.identitycredentials.CredentialTransferCapabilities
import com.google.android.gms.identitycredentials.ExportCredentialsToDeviceSetupResponse
import com.google.android.gms.identitycredentials.ImportCredentialsForDeviceSetupResponse
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle
import com.google.android.gms.identitycredentials.PendingImportCredentialsHandle
import com.google.android.gms.identitycredentials.RegisterCreationOptionsResponse
import com.google.android.gms.identitycredentials.RegisterExportResponse
import com.google.android.gms.identitycredentials.RegistrationResponse
import com.google.android.gms.identitycredentials.SignalCredentialStateResponse

// Rejects every callback; subclasses override only the one they expect.
abstract class CredentialCallbackAdapter : ContactsAdapter.Stub() {

    /**
     * The response parameter is nullable, so any override must accept a null response alongside
     * the status rather than assume one is present.
     */
    override fun onClearCredentialState(
        status: Status, response: ClearCredentialStateResponse?,
    ) {
        // No fallback result is produced here; the exception is the only outcome, and since the
        // base holds nothing, nothing is recorded for the request.
        throw UnsupportedOperationException()
    }

    override fun onClearExport(status: Status, response: ClearExportResponse?) {
        throw UnsupportedOperationException()
    }

    override fun onClearRegistry(status: Status, response: ClearRegistryResponse?) {
        throw UnsupportedOperationException()
    }

    override fun onCreateCredential(status: Status, response: CreateCredentialResponse?) {
        throw UnsupportedOperationException()
    }

    /**
     * Create requests can be answered with a handle rather than a full response; a subclass that
     * overrides onCreateCredential instead would leave this method throwing when the handle
     * arrives.
     */
    override fun onCreateCredentialHandle(
        status: Status, handle: CreateCredentialHandle?,
    ) {
        throw UnsupportedOperationException()
    }

    override fun onCredentialTransferCapabilities(
        status: Status, capabilities: CredentialTransferCapabilities?,
    ) {
        throw UnsupportedOperationException()
    }

    override fun onExportCredentialsToDeviceSetup(
        status: Status,
        response: ExportCredentialsToDeviceSetupResponse?,
    ) {
        throw UnsupportedOperationException()
    }

    override fun onImportCredentialsForDeviceSetup(
        status: Status,
        response: ImportCredentialsForDeviceSetupResponse?,
    ) {
        throw UnsupportedOperationException()
    }

    /**
     * Get requests are answered through a pending handle, not a response object, so a subclass for
     * a get request overrides this method and leaves the response methods rejecting.
     */
    override fun onPendingGetCredential(status: Status, handle: PendingGetCredentialHandle?) {
        throw UnsupportedOperationException()
    }

    /**
     * Import has its own pending handle type, distinct from the get handle in
     * onPendingGetCredential, so one override cannot serve both.
     */
    override fun onPendingImportCredentials(
        status: Status,
        handle: PendingImportCredentialsHandle?,
    ) {
        throw UnsupportedOperationException()
    }

    override fun onRegisterCreationOptions(
        status: Status, response: RegisterCreationOptionsResponse?,
    ) {
        throw UnsupportedOperationException()
    }

    override fun onRegisterExport(status: Status, response: RegisterExportResponse?) {
        throw UnsupportedOperationException()
    }

    override fun onRegistration(status: Status, response: RegistrationResponse?) {
        throw UnsupportedOperationException()
    }

    override fun onSignalCredentialState(
        status: Status, response: SignalCredentialStateResponse?,
    ) {
        throw UnsupportedOperationException()
    }

    override fun onClearCreationOptions(
        status: Status, response: ClearCreationOptionsResponse?,
    ) {
        throw UnsupportedOperationException()
    }
}
