/*
 * Ends the current screen session in ScreenViewTracker at the given timestamp. It then forgets the
 * last screen and clears session data in the owner's event store.
 */
package app.measurement;

import java.util.Objects;

public final class ClearSessionTask implements Runnable {
    public final ConditionalProperty screen;
    public final long timestamp;
    /**
     * The tracker whose session, lastScreen field and owner's event store this task changes.
     */
    public final ScreenViewTracker manager;

    public ClearSessionTask(ScreenViewTracker manager, ConditionalProperty screen, long timestamp) {
        this.screen = screen;
        this.timestamp = timestamp;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        ScreenViewTracker manager = this.manager;
        ConditionalProperty conditionalProperty = this.screen;
        long j = this.timestamp;
        // The session is ended with the held screen before lastScreen is set to null.
        manager.endSession(conditionalProperty, false, j);
        manager.lastScreen = null;
        manager.owner.getEventStore().clearSessionData(null);
    }
}
