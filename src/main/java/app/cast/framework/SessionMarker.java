/*
 * Empty abstract class with no members, used in the shown code as the type of a
 * SessionStateForwarder constructor parameter.
 */
package app.cast.framework;

public abstract class SessionMarker {
}
