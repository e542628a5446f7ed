/*
 * Declares an empty abstract class with no members; it cannot be instantiated itself.
 */
package org.telegram.messenger;

public abstract class AbstractCallHelper {
}
