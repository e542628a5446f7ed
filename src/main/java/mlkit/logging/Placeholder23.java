/*
 * Empty abstract class; Event takes one as an unused constructor argument.
 */
package mlkit.logging;

public abstract class Placeholder23 {
}
