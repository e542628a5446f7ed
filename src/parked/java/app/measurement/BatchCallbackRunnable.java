/*
 * Runnable that notifies a remote batch-upload callback by calling zze. A RemoteException from
 * that call is logged as an error instead of being thrown.
 */
package app.measurement;

import android.os.RemoteException;

import api.client.Preconditions;
import com.google.android.gms.internal.measurement.o00o0OO_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class BatchCallbackRunnable implements Runnable {
    public final o00o0OO_2 callback;
    public final AppMeasurementDynamiteService service;

	public BatchCallbackRunnable(AppMeasurementDynamiteService service, o00o0OO_2 callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // This is a call across a remote interface, which is why RemoteException is caught.
            callback.zze();
        }
        catch (RemoteException e) {
            ((MeasurementContext) Preconditions.checkNotNull(service.OooO0OO))
			.getLogger().error()
			.log("Failed to call IDynamiteUploadBatchesCallback", e);
        }
    }
}
