/*
 * Declares an empty abstract class; it cannot be instantiated and carries no fields.
 */
package org.telegram.messenger;

public abstract class AbstractDialogHelper {
}
