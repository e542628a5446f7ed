/*
 * Binds to the restore-credential service in Google Play services: BaseGmsClient connects using
 * the start action and descriptor returned here, and the binder it gets back is wrapped as a
 * TorvoToService. TorvoToClient creates this class through its client builder,
 * and the feature list and minimum APK version are handed to BaseGmsClient through these
 * overrides.
 */
package app.torvoto

import android.content.Context
import android.os.IBinder
import android.os.Looper
import api.client.BaseGmsClient
import api.client.ClientSettings
import blockstore.BlockstoreFeatures
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener

class TorvoToGmsClient(
    context: Context,
    looper: Looper,
    clientSettings: ClientSettings,
    connectionCallbacks: ConnectionCallbacks,
    connectionFailedListener: OnConnectionFailedListener
) : BaseGmsClient(
    context,
    looper,
    381,
    clientSettings,
    connectionCallbacks,
    connectionFailedListener
) {
    override fun getMinApkVersion() = 17895000

    override fun getApiFeatures() = BlockstoreFeatures.ALL_FEATURES

    override fun getServiceDescriptor():
            String = "com.google.android.gms.auth.blockstore.restorecredential.internal.ITorvoToService"

    override fun getStartServiceAction():
            String = "com.google.android.gms.auth.blockstore.restorecredential.service.START_RESTORE_CRED"

    override fun requiresGooglePlayServices() = true

    override fun usesClientTelemetry() = true

    /**
     * Called with the connected binder, and its result is what TorvoToClient later reads
     * through getService() and casts to TorvoToService.
     */
    override fun createServiceInterface(binder: IBinder):
            TorvoToService = TorvoToService.TorvoToServiceStub.asInterface(binder)
}
