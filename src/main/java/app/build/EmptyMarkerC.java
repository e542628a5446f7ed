/*
 * Declares an abstract class with an empty body.
 */
package app.build;

public abstract class EmptyMarkerC {
}
