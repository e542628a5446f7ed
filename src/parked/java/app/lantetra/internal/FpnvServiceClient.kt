/*
 * Configures the service binding: it supplies the service interface descriptor and the start
 * action, lists the features the service must offer, and turns the returned binder into a callable
 * interface. InternalFpnvClient later casts that interface to FpnvCallbacksProxy to send its
 * transactions. Several overrides pass work to the superclass only when their arguments are
 * present.
 */
package app.lantetra.internal

import android.content.Context
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Scope
import java.io.FileDescriptor
import java.io.PrintWriter

class FpnvServiceClient(
    context: Context,
    looper: Looper,
    clientSettings: api.client.OooO0Oo_2,
    connectionCallbacks: com.google.android.gms.common.api.internal.ConnectionCallbacks,
    connectionFailedListener: com.google.android.gms.common.api.internal.OnConnectionFailedListener,
) : api.client.OooO0o0_2(
    context,
    looper,
    429,
    clientSettings,
    connectionCallbacks,
    connectionFailedListener,
) {
    override fun OooOOO0(
        broker: com.google.android.gms.common.internal.OooO0O0_2?,
        set: MutableSet<Scope?>?,
    ) {
        // Scope setup is forwarded only when a scope set is given; a null set makes the call do
        // nothing.
        if (set != null) {
            super.OooOOO0(broker, set)
        }
    }

    override fun OooOOOO(
        prefix: String,
        fd: FileDescriptor?,
        writer: PrintWriter,
        args: Array<String?>?,
    ) {
        // Dump output is produced only when both a file descriptor and arguments are present.
        if (fd != null && args != null) {
            super.OooOOOO(prefix, fd, writer, args)
        }
    }

    override fun OooOOOo(): Int {
        return 17895000
    }

    override fun OooOo0O(iBinder: IBinder): IInterface? {
        // Reuses an in-process implementation when the binder holds one for the service
        // descriptor; otherwise the remote binder is wrapped in a proxy.
        if (iBinder == null) {
            return null
        } else {
            val serviceInterface = iBinder.queryLocalInterface("com.google.firebase.pnv.internal.IFpnvService")
            return if (serviceInterface is FpnvCallbacksInterface) {
                serviceInterface
            } else {
                FpnvCallbacksProxy(iBinder)
            }
        }
    }

    override fun OooOoO0(): Array<Feature> {
        val features = FpnvFeatures.ALL_FEATURES;
        return features
    }

    override fun Oooo0(): String? {
        return "com.google.firebase.pnv.internal.IFpnvService"
    }

    override fun Oooo0O0(): String? {
        return "com.google.android.gms.firebase.fpnv.service.START"
    }

    override fun Oooo0o(): Boolean {
        return true
    }

    override fun OoooOOo(): Boolean {
        return true
    }
}
