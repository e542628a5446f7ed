/*
 * Abstract class with no members, so it can only be subclassed.
 */
package org.telegram.ui;

public abstract class PlaceholderHolder {
}
