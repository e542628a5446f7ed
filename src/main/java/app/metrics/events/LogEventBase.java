/*
 * Declares an empty abstract class that holds no state and no behavior.
 */
package app.metrics.events;

public abstract class LogEventBase {
}
