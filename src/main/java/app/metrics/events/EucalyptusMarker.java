/*
 * Declares an abstract class with no members, state or behavior at all.
 */
package app.metrics.events;

public abstract class EucalyptusMarker {
}
