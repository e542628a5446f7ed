/*
 * Declares an empty abstract class with no members, meant only for subclassing.
 */
package org.telegram.messenger.utils;

public abstract class AbstractMathUtils {
}
