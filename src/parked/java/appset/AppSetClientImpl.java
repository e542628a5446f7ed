/*
 * Connection client for the app set service in Google Play Services. It gives the base client the
 * intent action and interface descriptor to bind, plus the minimum service version and the
 * features the connection needs. It then wraps the bound IBinder into the AppSetServiceProxy that
 * callers reach through getService.
 */
package appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.OooO0o;
import com.google.android.gms.common.api.internal.OooOOO_2;

import api.client.BaseGmsClient;
import api.client.ClientSettings;
import features.AppSetFeatures;

public final class AppSetClientImpl extends BaseGmsClient {
    public AppSetClientImpl(Context context, Looper looper, ClientSettings settings, OooO0o connectionCallbacks,
                            OooOOO_2 failedListener) {
        super(context, looper, 300, settings, connectionCallbacks, failedListener);
    }

    @Override
    public final int getMinVersion() {
        // Matches the version AppSetClient.getAppSetIdInfo checks before it schedules a call on
        // this client.
        return 212800000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        // A null binder yields null rather than a proxy around nothing.
        if (binder == null) {
            return null;
        } else {
            // A binder in the same process returns the object attached under this descriptor; a
            // remote binder returns null, which leads to a new proxy.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
            return (local instanceof AppSetServiceProxy) ? (AppSetServiceProxy) local : new AppSetServiceProxy(binder);
        }
    }

    @Override
    public final Feature[] getRequiredFeatures() {
        return AppSetFeatures.ALL_FEATURES;
    }

    @Override
    public final String getServiceDescriptor() {
        // Must equal the token the proxy writes into every request and the descriptor used in
        // createServiceInterface.
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final String getServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        return true;
    }

    @Override
    public final boolean isAccountRequired() {
        return true;
    }
}
