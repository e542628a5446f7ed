/*
 * Provides one static method whose call has no effect at all.
 */
package org.telegram.ui.Components;

public abstract class NoOpHelper {

    public static void doNothing() {
        // intentionally empty
    }
}
