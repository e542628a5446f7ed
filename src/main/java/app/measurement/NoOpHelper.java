/*
 * Holds a single static method that does nothing and returns at once.
 */
package app.measurement;

public abstract class NoOpHelper {
    public static void noOp() {
    }
}
