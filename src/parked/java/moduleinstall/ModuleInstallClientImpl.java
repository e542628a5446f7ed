/*
 * Wraps the service binder in a ModuleInstallServiceProxy, which InstallRemoteCall and
 * AvailabilityRemoteCall reach through getService(). The overrides supply BaseGmsClient with the
 * service descriptor, the start action and the required features, and report that the client needs
 * Play services and dynamic loading.
 */
package moduleinstall;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.client.BaseGmsClient;
import api.client.ClientSettings;
import app.rpc.ModuleInstallFeatures;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public final class ModuleInstallClientImpl extends BaseGmsClient {
    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }
    
    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields a null interface instead of a proxy.
        if(iBinder == null) {
            return null;
        }
        IInterface iface = iBinder.queryLocalInterface("com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
        // A local object is reused only when it already is a ModuleInstallServiceProxy. Any other
        // binder, local or remote, is wrapped in a new proxy.
        if (!(iface instanceof ModuleInstallServiceProxy)) {
            return new ModuleInstallServiceProxy(iBinder);
        }
        return (ModuleInstallServiceProxy)iface;
    }
    
    @Override
    public final Feature[] getRequiredFeatures() {
        return ModuleInstallFeatures.MODULE_INSTALL_FEATURES;
    }
    
    @Override
    public final String getServiceDescriptor() {
        // This must equal the descriptor passed to queryLocalInterface above and the one used by
        // ModuleInstallServiceProxy, since all three name the same service interface.
        return "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";
    }
    
    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START";
    }
    
    @Override
    public final boolean requiresPlayServices() {
        return true;
    }
    
    @Override
    public final boolean usesDynamicLoading() {
        return true;
    }
    public ModuleInstallClientImpl(Context context, Looper looper, ClientSettings clientSettings, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        super(context, looper, 308, clientSettings, callbacks, listener);
    }
}
