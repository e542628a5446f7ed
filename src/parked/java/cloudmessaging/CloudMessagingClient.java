/*
 * Connects to the cloud messaging service in Google Play services. The base client starts the
 * service with the action from getStartServiceAction, checks the version from getMinApkVersion and
 * the features from getApiFeatures, and turns the binder it gets into a CloudMessagingProxy
 * through createServiceInterface. RegisterRemoteCall later takes that proxy through getService to
 * send a register request.
 */
package cloudmessaging;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import api.client.BaseGmsClient;
import api.client.ClientSettings;
import app.cloudmessaging.IpcFeatures;

public final class CloudMessagingClient extends BaseGmsClient {

    public CloudMessagingClient(Context context, Looper looper, ClientSettings clientSettings,
            ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        super(context, looper, 457, clientSettings, callbacks, listener);
    }

    @Override
    public final int getMinApkVersion() {
        return 261200000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        // With no binder there is no service, so no interface is returned.
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
        // In the same process the binder may already carry a local proxy object, which is then
        // returned instead of being wrapped again.
        if (iface instanceof CloudMessagingProxy) {
            return (CloudMessagingProxy) iface;
        }
        return new CloudMessagingProxy(binder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return IpcFeatures.features;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.cloudmessaging.service.START";
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        return true;
    }
}
