/*
 * Empty abstract class; it declares nothing and is never instantiated directly.
 */
package mlkit.logging;

public abstract class Placeholder39 {
}
