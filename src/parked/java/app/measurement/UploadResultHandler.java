/*
 * Turns the upload response for one zzom row into an UploadStatus, records that status through the
 * service client, and publishes it in the shared AtomicReference. The reference is both the result
 * slot and the lock, so a caller waiting on its monitor is woken by notifyAll once the status is
 * set.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzaf;
import com.google.android.gms.measurement.internal.zzom;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class UploadResultHandler implements UploadResultListener {
    public final AtomicReference reference;
    public final EventSender service;
    public final zzom row;

    public UploadResultHandler(EventSender eventSender, AtomicReference atomicReference, zzom uploadRow) {
        this.service = eventSender;
        this.reference = atomicReference;
        this.row = uploadRow;
    }

    @Override
    public final void onResponse(String url, int statusCode, Throwable error, byte[] body, Map headers) {
        BaseComponent baseComponent = this.service;
        baseComponent.onStop();
        zzom uploadRow = this.row;
        UploadStatus uploadStatus;
        // Success needs both a 200, 204 or 304 code and a null exception, so a 200 that arrives
        // with an error still goes to the failure branch.
        if ((statusCode == 200 || statusCode == 204 || statusCode == 304) && error == null) {
            if (statusCode == 304) {
                statusCode = 304;
            }
            baseComponent.owner.getLogger().debug().logValue("[sgtm] Upload succeeded for row_id", uploadRow.o000000);
            uploadStatus = UploadStatus.SUCCESS;
        } else {
            baseComponent.owner.getLogger().warn().logThreeValues("[sgtm] Upload failed for row_id. response, exception", uploadRow.o000000, statusCode, error);
            // Status codes listed in the comma-separated flag lead to a backoff instead of a failure
            if (Arrays.asList(((String) ConfigFlags.BACKOFF_STATUS_CODES.getValue(null)).split(",")).contains(String.valueOf(statusCode))) {
                uploadStatus = UploadStatus.BACKOFF;
            } else {
                uploadStatus = UploadStatus.FAILURE;
            }
        }
        long rowId = uploadRow.o000000;
        // The stored record holds the row id, the status's numeric code and the row's o00000O
        // value.
        baseComponent.owner.getServiceClient().updateUploadStatus(new zzaf(rowId, uploadStatus.getCode(), uploadRow.o00000O));
        baseComponent.owner.getLogger().debug().logValues("[sgtm] Updated status for row_id", rowId, uploadStatus);
        AtomicReference atomicReference = this.reference;
        // The value is set and notifyAll is called while the lock is held, so a waiter that checks
        // the reference under the same lock cannot miss the update.
        synchronized (atomicReference) {
            atomicReference.set(uploadStatus);
            atomicReference.notifyAll();
        }
    }
}
