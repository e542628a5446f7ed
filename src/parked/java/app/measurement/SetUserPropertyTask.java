/*
 * Runnable that hands a ConsentSettings2 payload to an EventSender. Every run first stores the
 * payload, then applies it with the saved timestamp, a fixed true flag and forceUpdate.
 */
package app.measurement;

import java.util.Objects;

public final class SetUserPropertyTask implements Runnable {
    public final ConsentSettings2 payload;
    public final long timestamp;
    public final boolean forceUpdate;
    public final EventSender owner;

    public SetUserPropertyTask(EventSender owner, ConsentSettings2 payload, long timestamp, boolean forceUpdate) {
        this.payload = payload;
        this.timestamp = timestamp;
        this.forceUpdate = forceUpdate;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override // java.lang.Runnable
    public final void run() {
        EventSender eventSender = this.owner;
        ConsentSettings2 consentSettings2 = this.payload;

        // Storing always happens before applying. Any reordering changes what applySettings can
        // see of the stored settings.
        eventSender.storeSettings(consentSettings2);
        eventSender.applySettings(consentSettings2, timestamp, true, forceUpdate);
    }
}
