/*
 * Empty abstract class, used in the shown code as the type of a SessionRequestHandler constructor
 * parameter.
 */
package app.cast.framework;

public abstract class ClientTokenMarker {
}
