/*
 * Declares an abstract class with no members of its own.
 */
package app.build;

public abstract class EmptyMarkerA {
}
