/*
 * Declares an empty abstract class with no members or behavior.
 */
package app.metrics.events;

public abstract class DataHeader { }
