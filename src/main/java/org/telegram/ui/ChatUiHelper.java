/*
 * Declares an empty abstract class with no members; it cannot be instantiated directly.
 */
package org.telegram.ui;

public abstract class ChatUiHelper {
}
