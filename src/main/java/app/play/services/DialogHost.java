/*
 * Empty abstract base type with no members or behaviour.
 */
package app.play.services;

public abstract class DialogHost {
}
