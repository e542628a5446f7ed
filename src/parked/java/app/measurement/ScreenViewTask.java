/*
 * Runnable that turns a parameter Bundle into a screen_view event through EventHelper.createEvent.
 * It then passes that event, the previous and new ConditionalProperty and the timestamp to
 * ScreenViewTracker.sendScreenView.
 */
package app.measurement;

import android.os.Bundle;

import java.util.Objects;

public final class ScreenViewTask implements Runnable {
    public final ScreenViewTracker service;
    public final ConditionalProperty newProperty;
    public final long timestamp;
    public final Bundle params;
    public final ConditionalProperty oldProperty;

    public ScreenViewTask(ScreenViewTracker tracker, Bundle params, ConditionalProperty oldProperty, ConditionalProperty newProperty, long timestamp) {
        this.params = params;
        this.oldProperty = oldProperty;
        this.newProperty = newProperty;
        this.timestamp = timestamp;
        this.service = Objects.requireNonNull(tracker);
    }

    @Override
    public final void run() {
        Bundle params = this.params;
        // These keys are removed from the caller's own Bundle, not a copy, so the caller sees the
        // change once the task has run.
        params.remove("screen_name");
        params.remove("screen_class");
        ScreenViewTracker tracker = this.service;
        MeasurementContext context = tracker.owner;
        EventHelper helper = context.getEventHelper();
        Bundle event = helper.createEvent(null, "screen_view", params, null, false);
        // This task passes true for the fourth argument on every screen view it sends.
        tracker.sendScreenView(this.oldProperty, this.newProperty, this.timestamp, true, event);
    }
}
