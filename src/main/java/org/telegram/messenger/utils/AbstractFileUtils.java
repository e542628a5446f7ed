/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package org.telegram.messenger.utils;

public abstract class AbstractFileUtils {
}
