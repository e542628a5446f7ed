package app.metrics.events;

public abstract class SessionEventBase {
}
