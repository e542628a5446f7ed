/*
 * Mutable builder that collects a result, config and metrics; build hands the builder itself to
 * the Event constructor, which reads each value back through the static getters. Setters return
 * this so calls can be chained, and any value never set stays null.
 */
package mlkit.logging;

public final class EventBuilder {
    public Result result;
    public EventConfig config;
    public EventMetrics metrics;
    public static Result getResult(EventBuilder b) {
        return b.result;
    }
    public static EventConfig getConfig(EventBuilder b) {
        return b.config;
    }
    public static EventMetrics getMetrics(EventBuilder b) {
        return b.metrics;
    }
    /**
     * Always returns null, so Event never receives a listener from here.
     */
    public static EventListener2 getListener(EventBuilder b) {
        return null;
    }
    public final EventBuilder setResult(Result result) {
        this.result = result;
        return this;
    }
    public final EventBuilder setConfig(EventConfig config) {
        this.config = config;
        return this;
    }
    public final EventBuilder setMetrics(EventMetrics metrics) {
        this.metrics = metrics;
        return this;
    }
    public final Event build() {
        return new Event(this, null);
    }
}
