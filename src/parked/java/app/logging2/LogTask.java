/*
 * Runnable that, when run, passes a stored event code and event to the object
 * DynamiteClearcutLogger.zza returns for the stored logger.
 */
package app.logging2;

import com.google.android.gms.internal.vision.OooOoO0_2;
import com.google.android.gms.vision.clearcut.DynamiteClearcutLogger;

public final class LogTask implements Runnable {
    public final DynamiteClearcutLogger logger;
    public final int eventCode;
    public final OooOoO0_2 event;

    public LogTask(DynamiteClearcutLogger logger, int eventCode, OooOoO0_2 event) {
        this.logger = logger;
        this.eventCode = eventCode;
        this.event = event;
    }

    @Override
    public final void run() {
        // The fields are fixed at construction, so every run sends the same event.
        DynamiteClearcutLogger.zza(logger).zza(eventCode, event);
    }
}
