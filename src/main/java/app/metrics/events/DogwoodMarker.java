/*
 * Declares an empty abstract class carrying no fields or methods.
 */
package app.metrics.events;

public abstract class DogwoodMarker {
}
