/*
 * Empty abstract class; Options takes one as an unused constructor argument.
 */
package mlkit.logging;

public abstract class Placeholder27 {
}
