/*
 * Wipes locally kept analytics state on the service's thread. It clears the event store, the
 * session helper storage, the event API storage and the session store, and rewinds the preference
 * store's ids, counters and times, stamping resetTime with the supplied timestamp. The service's
 * prepare and finish run first, and storage.prepare runs before its event store is cleared.
 */
package app.measurement;

import android.text.TextUtils;

import java.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class AnalyticsDataReset implements Runnable {
    public final long timestampMillis;
    public final MeasurementService service;

    public AnalyticsDataReset(MeasurementService service, long timestampMillis) {
        this.timestampMillis = timestampMillis;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        service.prepare();

        service.finish();
        MeasurementContext owner = service.owner;
        owner.getLogger().getDebug().log("Resetting analytics data (FE)");
        MeasurementStorage storage = owner.getStorage();
        storage.prepare();
        storage.eventStore.clear();

        owner.getSessionHelper().clearStorage();
        // This is computed once, before any preference changes. The same value then goes to both
        // the preference store and service.analyticsEnabled, so the two always agree.
        boolean isMeasurementEnabled = !service.owner.isEnabled();

        PreferenceStore prefs = owner.getPreferenceStore();
        prefs.resetTime.set(timestampMillis);
        MeasurementContext store = prefs.owner;
        // resetToken is nulled only when it currently holds a non-empty string.
        if (!TextUtils.isEmpty(store.getPreferenceStore().resetToken.get())) {
            prefs.resetToken.set(null);
        }
        prefs.lastTime.set(0L);
        prefs.sessionId.set(0L);

        // In test mode the preference's enabled flag is left as it was, though
        // service.analyticsEnabled is still updated further down.
        if (!store.getConfig().isTestMode()) {
            prefs.setEnabled(isMeasurementEnabled);
        }
        prefs.appId.set(null);
        prefs.sessionCount.set(0L);
        prefs.userId.set(null);
        owner.getEventApi().clearStorage();
        owner.getStorage().sessionStore.reset();

        service.analyticsEnabled = isMeasurementEnabled;
        // A fresh, empty AtomicReference replaces the event API's last result, so no result from
        // before the reset remains there.
        owner.getEventApi().setLastResult(new AtomicReference());
    }
}
