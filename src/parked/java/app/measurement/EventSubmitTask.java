/*
 * Runnable that sets or clears the conditional property stored under the origin key; unlike the
 * sibling tasks it never calls beginTask first.
 */
package app.measurement;

public final class EventSubmitTask implements Runnable {
    public final long timestamp;
    public final String appId;
    public final String origin;
    public final String eventName;
    public final AppMeasurementService owner;

    public EventSubmitTask(AppMeasurementService delegate, String eventName, String origin, String appId, long timestamp) {
        this.eventName = eventName;
        this.origin = origin;
        this.appId = appId;
        this.timestamp = timestamp;
        this.owner = delegate;
    }

    @Override
    public final void run() {
        // A null event name clears the entry: null is passed and the app id and timestamp go
        // unused; otherwise a new property is built from all three.
        if (this.eventName == null) {
            this.owner.getAppContext().setConditionalProperty(this.origin, (ConditionalProperty)null);
        } else {
            app.measurement.ConditionalProperty property = new ConditionalProperty(this.appId, this.eventName, this.timestamp);
            this.owner.getAppContext().setConditionalProperty(this.origin, property);
        }
    }
}
