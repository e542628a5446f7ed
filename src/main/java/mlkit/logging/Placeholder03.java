/*
 * Empty abstract class with no fields, methods or constructors declared.
 */
package mlkit.logging;

public abstract class Placeholder03 {
}
