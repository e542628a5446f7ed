/*
 * Asks the measurement service to log an event and return it bundled as bytes, then hands those
 * bytes to the callback through the owner's ResultDispatcher. The callback always gets an answer.
 * It receives null when no service is bound or a RemoteException occurs. If any other throwable
 * escapes, it receives the bytes obtained so far, and the throwable is rethrown.
 */
package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.ResultCallback;
import com.google.android.gms.measurement.internal.EventParcel;

import java.util.Objects;

public final class BundleEventTask implements Runnable {
    public final EventParcel eventParcel;
    public final String eventName;
    public final ResultCallback callback;
    public final MeasurementServiceClient manager;

    public BundleEventTask(MeasurementServiceClient manager, EventParcel eventParcel, String eventName, ResultCallback callback) {
        this.eventParcel = eventParcel;
        this.eventName = eventName;
        this.callback = callback;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Null until logEventAndBundle returns, so each failure before that point delivers null.
        byte[] bytes = null;
        try {
            try {
                MeasurementServiceClient manager = this.manager;
                IMeasurementService service = manager.getService();
                if (service == null) {
                    manager.owner.getLogger().error().log("Discarding data. Failed to send event to service to bundle");
                } else {
                    bytes = service.logEventAndBundle(this.eventParcel, this.eventName);
                    // Runs only after the service answered; a RemoteException skips it.
                    manager.onServiceCallCompleted();
                }
            } catch (RemoteException e) {
                this.manager.owner.getLogger().error().logWithThrowable("Failed to send event to the service to bundle", e);
            }
        } catch (Throwable th) {
            BaseComponent manager = this.manager;
            ResultCallback pendingCallback = this.callback;
            // Delivery happens before the rethrow, so the callback is answered even on unexpected
            // errors.
            manager.owner.getResultDispatcher().deliverBytes(pendingCallback, bytes);
            throw th;
        }
        ResultDispatcher resultDispatcher = this.manager.owner.getResultDispatcher();
        ResultCallback pendingCallback = this.callback;
        resultDispatcher.deliverBytes(pendingCallback, bytes);
    }
}
