/*
 * Declares an empty abstract class with no members; it can only be subclassed.
 */
package org.telegram.messenger.utils;

public abstract class AbstractBitmapUtils {
}
