/*
 * Empty abstract class with no members, so it cannot be instantiated directly.
 */
package org.telegram.ui.Components;

public abstract class QuarryBase {
}
