/*
 * Abstract class with no members; it holds no state and no behaviour.
 */
package org.telegram.ui.Components;

public abstract class EmptyComponentHolder {
}
