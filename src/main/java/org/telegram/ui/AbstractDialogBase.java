/*
 * Declares an empty abstract base class with no members.
 */
package org.telegram.ui;

public abstract class AbstractDialogBase {
}
