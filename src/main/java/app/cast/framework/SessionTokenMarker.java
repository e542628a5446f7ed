/*
 * Empty abstract class, used in the shown code as the type of a SessionEventDispatcher constructor
 * parameter.
 */
package app.cast.framework;

public abstract class SessionTokenMarker {
}
