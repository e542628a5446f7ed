/*
 * Immutable event whose constructor copies config, metrics and result from an EventBuilder once,
 * so later builder changes do not affect it.
 */
package mlkit.logging;

public final class Event {
    public final EventConfig config;
    public final EventMetrics metrics;
    public final Result result;
    public Event(EventBuilder b, Placeholder23 placeholder23) {
        this.config = EventBuilder.getConfig(b);
        this.metrics = EventBuilder.getMetrics(b);
        this.result = EventBuilder.getResult(b);
        // The returned listener is discarded; EventBuilder.getListener returns null regardless of
        // builder state.
        EventBuilder.getListener(b);
    }

    public final EventConfig getConfig() {
        return this.config;
    }

    public final EventMetrics getMetrics() {
        return this.metrics;
    }

    public final Result getResult() {
        return this.result;
    }
    public final EventListener2 getListener() {
        return null;
    }
}
