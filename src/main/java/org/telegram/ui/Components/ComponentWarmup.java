/*
 * Holds a static warmUp entry point that does nothing.
 */
package org.telegram.ui.Components;

public abstract class ComponentWarmup {
    public static void warmUp() {
    }
}
