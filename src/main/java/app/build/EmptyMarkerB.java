/*
 * Declares an abstract class that carries no members.
 */
package app.build;

public abstract class EmptyMarkerB {
}
