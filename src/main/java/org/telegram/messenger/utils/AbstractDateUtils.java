/*
 * Declares an empty abstract class with no members, usable only through subclasses.
 */
package org.telegram.messenger.utils;

public abstract class AbstractDateUtils {
}
