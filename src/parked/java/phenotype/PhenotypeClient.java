/*
 * Configures a BaseGmsClient for the Phenotype service. The constructor passes fixed values up to
 * the base class. The overrides supply the minimum APK version, the service descriptor and the
 * start-service action. They also turn a connected binder into a service interface object.
 */
package phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.client.BaseGmsClient;
import api.client.ClientSettings;

/**
 * Phenotype client
 */
public final class PhenotypeClient extends BaseGmsClient {
    public PhenotypeClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            com.google.android.gms.common.api.OooO0o0_2.OooO0O0_2 connectionCallbacks,
            com.google.android.gms.common.api.OooO0o0_2.OooO0OO_2 connectionFailedListeners) {
        super(
                context,
                looper,
                51,
                clientSettings,
                connectionCallbacks,
                connectionFailedListeners
        );
    }

    @Override
    public final int getMinApkVersion() {
        return 11925000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // With no binder there is no service object, so null is returned instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // When the binder lives in this process, queryLocalInterface returns the local object,
        // which is used directly if it implements PhenotypeServiceInterface; any other binder is
        // wrapped in a new PhenotypeServiceProxy.
        IInterface queryLocalInterface =
                iBinder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        return queryLocalInterface instanceof PhenotypeServiceInterface
                ? (PhenotypeServiceInterface) queryLocalInterface
                : new PhenotypeServiceProxy(iBinder);
    }

    @Override
    public final String getServiceDescriptor() {
        // Must stay identical to the string queried in createServiceInterface and the descriptor
        // given to PhenotypeServiceProxy.
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.phenotype.service.START";
    }
}
