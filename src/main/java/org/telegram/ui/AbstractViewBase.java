/*
 * Declares an empty abstract base class with no fields or methods.
 */
package org.telegram.ui;

public abstract class AbstractViewBase {
}
