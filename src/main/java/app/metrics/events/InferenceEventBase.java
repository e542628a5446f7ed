package app.metrics.events;

public abstract class InferenceEventBase {
}
