/*
 * Provides a static method whose body does nothing, usable where a no-argument action is needed.
 */
package org.telegram.messenger;

public abstract class NoOpHelper {
    public static void noOp() {
        // No operation
    }
}
