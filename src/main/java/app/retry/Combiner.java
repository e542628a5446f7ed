/*
 * Merges two values into one; Repeater uses the result as the next input, and null stops it.
 */
package app.retry;

public interface Combiner {
    Object combine(Object input, Object output);
}
