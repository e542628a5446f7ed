/*
 * Runnable that passes a captured consent setting to an EventSender when it runs: it applies the
 * consent first, then calls updateConsent with the captured row id, false and the retry flag.
 */
package app.measurement;

import java.util.Objects;

public final class UploadTask implements Runnable {
    public final boolean retry;
    public final EventSender service;
    public final long rowId;
    public final ConsentSettings consent;

    public UploadTask(EventSender eventSender, ConsentSettings consentSettings, long rowId, boolean retry) {
        this.consent = consentSettings;
        this.rowId = rowId;
        this.retry = retry;
        // A null sender throws here, when the task is built, rather than later inside run.
        Objects.requireNonNull(eventSender);
        this.service = eventSender;
    }

    @Override
    public final void run() {
        EventSender eventSender = this.service;
        eventSender.applyConsent(this.consent);
        eventSender.updateConsent(this.consent, this.rowId, false, this.retry);
    }
}
