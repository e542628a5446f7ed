/*
 * Declares an empty abstract class that cannot be instantiated and holds nothing.
 */
package org.telegram.messenger;

public abstract class AbstractThemeHelper {
}
