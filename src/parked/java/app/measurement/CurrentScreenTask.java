/*
 * Forwards the current screen to the measurement service. With no bound service, it logs an error
 * and returns. Otherwise it sends the screen's creation timestamp, name and origin together with
 * the app package name, then reports the call completed. A RemoteException is logged, and
 * completion is then not reported.
 */
package app.measurement;

import android.os.RemoteException;

import java.util.Objects;

public final class CurrentScreenTask implements Runnable {
    public final ConditionalProperty screen;
    public final MeasurementServiceClient manager;

    public CurrentScreenTask(MeasurementServiceClient manager, ConditionalProperty screen) {
        this.screen = screen;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementServiceClient manager = this.manager;
        IMeasurementService service = manager.getService();
        if (service == null) {
            manager.owner.getLogger().error().log("Failed to send current screen to service");
            return;
        }
        try {
            ConditionalProperty conditionalProperty = this.screen;
            // A null screen is still sent, as timestamp 0 with null name and origin, rather than
            // skipped.
            if (conditionalProperty == null) {
                service.setCurrentScreen(0L, null, null, manager.owner.getContext().getPackageName());
            } else {
                service.setCurrentScreen(conditionalProperty.creationTimestamp, conditionalProperty.name, conditionalProperty.origin, manager.owner.getContext().getPackageName());
            }
            manager.onServiceCallCompleted();
        } catch (RemoteException e) {
            this.manager.owner.getLogger().error().logWithThrowable("Failed to send current screen to the service", e);
        }
    }
}
