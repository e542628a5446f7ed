/*
 * Declares an empty abstract type without fields or methods.
 */
package org.telegram.ui;

public abstract class AbstractCellBase {
}
