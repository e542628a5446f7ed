/*
 * Declares an empty abstract class; it cannot be instantiated directly, only extended.
 */
package org.telegram.messenger.utils;

public abstract class AbstractJsonUtils {
}
