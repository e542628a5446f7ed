/*
 * Declares an empty abstract class with no members; subclasses inherit nothing beyond Object.
 */
package org.telegram.messenger.utils;

public abstract class AbstractStringUtils {
}
