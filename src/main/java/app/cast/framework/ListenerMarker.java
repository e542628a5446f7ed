/*
 * Empty abstract class with no members or behavior.
 */
package app.cast.framework;

public abstract class ListenerMarker {
}
