/*
 * Declares an empty abstract class with no members, so it cannot be instantiated.
 */
package org.telegram.messenger.utils;

public abstract class AbstractThreadUtils {
}
