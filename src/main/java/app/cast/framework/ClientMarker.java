/*
 * Empty abstract class, used in the shown code as the type of a SessionLookupStub constructor
 * parameter.
 */
package app.cast.framework;

public abstract class ClientMarker {
}
