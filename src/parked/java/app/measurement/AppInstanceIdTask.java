/*
 * Fetches the app instance id from the measurement service and always hands the result to a result
 * callback. It first asks the consent manager of the client's ServiceInternals whether analytics
 * storage consent is granted. Without consent, it clears the stored id and the consent manager's
 * cache. With consent, it asks the bound service and, when the answer is non-null, writes it to
 * both places. The callback gets null when consent is denied, when no service is bound or when a
 * RemoteException occurs.
 */
package app.measurement;

import android.os.RemoteException;

import api.client.Preconditions;

import com.google.android.gms.internal.measurement.ResultCallback;
import com.google.android.gms.measurement.internal.AppMetadata;

import java.util.Objects;

public final class AppInstanceIdTask implements Runnable {
    public final AppMetadata appMetadata;
    public final ResultCallback callback;
    public final MeasurementServiceClient manager;

    public AppInstanceIdTask(MeasurementServiceClient manager, AppMetadata appMetadata, ResultCallback callback) {
        this.appMetadata = appMetadata;
        this.callback = callback;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Stays null unless the service returns an id, so every failure path delivers null to the
        // callback.
        String appInstanceId = null;
        try {
            try {
                MeasurementServiceClient manager = this.manager;
                ServiceInternals serviceInternals = manager.owner;
                if (!serviceInternals.getConsentManager().getConsentSettings().isConsentGranted(ConsentType2.ANALYTICS_STORAGE)) {
                    serviceInternals.getLogger().verbose().log("Analytics storage consent denied; will not get app " + "instance id");
                    // Both the id store and the consent manager's cache are cleared, so no earlier
                    // id remains after a consent denial.
                    manager.owner.getAppInstanceIdStore().setAppInstanceId(null);
                    serviceInternals.getConsentManager().appInstanceIdCache.setAppInstanceIdCache(null);
                } else {
                    IMeasurementService service = manager.getService();
                    if (service != null) {
                        AppMetadata appMetadata = this.appMetadata;
                        Preconditions.checkNotNull(appMetadata);
                        appInstanceId = service.getAppInstanceId(appMetadata);
                        if (appInstanceId != null) {
                            manager.owner.getAppInstanceIdStore().setAppInstanceId(appInstanceId);
                            serviceInternals.getConsentManager().appInstanceIdCache.setAppInstanceIdCache(appInstanceId);
                        }
                        // Reported after any call that reached the service, including one that
                        // returned null.
                        manager.onServiceCallCompleted();
                    } else {
                        serviceInternals.getLogger().error().log("Failed to get app instance id");
                    }
                }
            } catch (RemoteException e) {
                this.manager.owner.getLogger().error().logWithThrowable("Failed to get app instance id", e);
            }
        } catch (Throwable e2) {
            BaseComponent manager = this.manager;
            ResultCallback pendingCallback = this.callback;
            manager.owner.getResultDispatcher().deliverResult(pendingCallback, appInstanceId);
            throw e2;
        }
        // Normal exit, reached after consent denial, a missing service, a logged RemoteException
        // or success.
        ResultDispatcher resultDispatcher = this.manager.owner.getResultDispatcher();
        ResultCallback pendingCallback = this.callback;
        resultDispatcher.deliverResult(pendingCallback, appInstanceId);
    }
}
