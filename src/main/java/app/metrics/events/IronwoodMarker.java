/*
 * Declares an empty abstract class that holds no state or behavior.
 */
package app.metrics.events;

public abstract class IronwoodMarker {
}
