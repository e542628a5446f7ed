/*
 * Declares an empty abstract class; it adds no fields or methods.
 */
package app.metrics.events;

public abstract class ModelEventBase {
}
