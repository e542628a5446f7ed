/*
 * An empty abstract class with no fields or methods, so it cannot be instantiated.
 */
package org.telegram.ui;

public abstract class EmptyHolder {
}
