/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package app.metrics.events;

public abstract class ErrorEventBase {
}
