/*
 * Offers a static reset that does nothing, so calling it has no effect.
 */
package org.telegram.ui.Components;

public abstract class NoOpReset {
    public static void reset() {
    }
}
