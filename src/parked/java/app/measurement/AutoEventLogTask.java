/*
 * Runnable that builds an event with origin "auto" from stored app id, name and parameters and
 * hands it to the owner AppContext.
 */
package app.measurement;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzbh;

import api.client.Preconditions;

import java.util.Objects;

public final class AutoEventLogTask implements Runnable {
    public final Bundle params;
    public final String appId;
    public final String eventName;
    public final EventLogger3 logger;

    public AutoEventLogTask(EventLogger3 eventLogger3, String appId, String eventName, Bundle bundle) {
        this.appId = appId;
        this.eventName = eventName;
        this.params = bundle;
        this.logger = (EventLogger3) Objects.requireNonNull(eventLogger3);
    }

    @Override
    public final void run() {
        AppContext appCtx = this.logger.owner;
        DigestFactory digestFactory = appCtx.getDigestFactory();
        long currentTimeMillis = appCtx.getClock().currentTimeMillis();
        // Elapsed realtime is read only when useElapsedRealtime is enabled; otherwise 0 is passed
        // in its place.
        long elapsedRealtime = 0;
        if (appCtx.getConfig().getBooleanFlag(null, ConfigFlags.useElapsedRealtime)) {
            elapsedRealtime = appCtx.getClock().elapsedRealtime();
        }
        // The createEvent result is checked for null, so a null event throws here instead of
        // reaching handleEvent; the trailing false and true are always passed.
        appCtx.handleEvent((zzbh) Preconditions.checkNotNull(digestFactory.createEvent(this.appId, this.eventName, this.params, "auto", currentTimeMillis, elapsedRealtime, false, true)), this.appId);
    }
}
