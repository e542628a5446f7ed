/*
 * Empty abstract class; Result takes one as an unused constructor argument.
 */
package mlkit.logging;

public abstract class Placeholder02 {
}
