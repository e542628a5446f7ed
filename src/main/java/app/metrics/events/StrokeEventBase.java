/*
 * Declares an empty abstract class with no members of its own.
 */
package app.metrics.events;

public abstract class StrokeEventBase {
}
