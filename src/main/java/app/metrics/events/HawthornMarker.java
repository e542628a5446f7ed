/*
 * Declares an abstract class whose body is empty, with no behavior.
 */
package app.metrics.events;

public abstract class HawthornMarker {
}
