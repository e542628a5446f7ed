/*
 * Empty abstract class with no fields or methods of its own.
 */
package mlkit.logging;

public abstract class Placeholder14 {
}
