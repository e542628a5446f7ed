/*
 * Declares an empty abstract class with no fields or methods.
 */
package org.telegram.ui;

public abstract class AbstractPanelController {
}
