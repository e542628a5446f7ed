/*
 * Declares an empty abstract class that has no declared fields or methods.
 */
package org.telegram.utils.twidget;

public abstract class TwidgetPlaceholder33 {
}
