/*
 * Empty abstract base type with no members or behaviour.
 */
package app.flow;

public abstract class DialogBase {
}
