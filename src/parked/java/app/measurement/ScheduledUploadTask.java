/*
 * Runnable that builds a batch request for the SGTM_CLIENT client type through zzoo.o0000O0 and
 * passes it, together with the caller's AtomicReference, to the service client's
 * requestUploadBatch.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzoo;

import java.util.concurrent.atomic.AtomicReference;

public final class ScheduledUploadTask implements Runnable {
    public final AtomicReference reference;
    public final EventSender service;

    public ScheduledUploadTask(EventSender eventSender, AtomicReference atomicReference) {
        this.service = eventSender;
        this.reference = atomicReference;
    }

    @Override
    public final void run() {
        MeasurementServiceClient client = this.service.owner.getServiceClient();
        // A new request is built on every run, not once when the task is built.
        zzoo batchRequest = zzoo.o0000O0(SgtmClientType.SGTM_CLIENT);
        client.requestUploadBatch(this.reference, batchRequest);
    }
}
