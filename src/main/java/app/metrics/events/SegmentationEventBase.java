/*
 * Declares an empty abstract class with no state, methods or constructors.
 */
package app.metrics.events;

public abstract class SegmentationEventBase {
}
