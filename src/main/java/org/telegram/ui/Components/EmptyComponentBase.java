/*
 * Abstract and memberless, so it cannot be instantiated and defines no behaviour.
 */
package org.telegram.ui.Components;

public abstract class EmptyComponentBase {
}
