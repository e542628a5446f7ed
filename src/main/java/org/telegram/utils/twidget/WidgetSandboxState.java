/*
 * Declares an abstract class with no members, so it cannot be instantiated.
 */
package org.telegram.utils.twidget;

public abstract class WidgetSandboxState {
}
