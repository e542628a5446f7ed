/*
 * An abstract class with no members. It cannot be instantiated and adds nothing.
 */
package org.telegram.ui.Components;

public abstract class EmptyChatComponentHolder {
}
