/*
 * Abstract and empty, so it cannot be instantiated and adds nothing.
 */
package org.telegram.ui.Components;

public abstract class EmptyComponentShell {
}
