package org.telegram.ui.Components;

/**
 * Empty abstract class with no members, so it cannot be instantiated directly.
 */
public abstract class ZephyrBase {
}
