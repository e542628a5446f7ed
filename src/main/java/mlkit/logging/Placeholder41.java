/*
 * Empty abstract class; it declares no state and no behaviour.
 */
package mlkit.logging;

public abstract class Placeholder41 {
}
