/*
 * Runnable that points the client at the AppMeasurementService class in the context's own package.
 * It calls ensureReady on the owner before building the ComponentName and passing it to
 * setComponent.
 */
package app.measurement;

import android.content.ComponentName;
import android.content.Context;

import java.util.Objects;

public final class BindServiceTask implements Runnable {
    public final ServiceListener owner;

    public BindServiceTask(ServiceListener listener) {
        this.owner = Objects.requireNonNull(listener);
    }

    @Override
    public final void run() {
        MeasurementServiceClient client = this.owner.client;
        MeasurementContext measurementContext = client.owner;
        Context context = measurementContext.getContext();
        measurementContext.ensureReady();
        ComponentName component = new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService");
        client.setComponent(component);
    }
}
