/*
 * Declares an abstract class that has no members and cannot be instantiated.
 */
package org.telegram.messenger;

public abstract class AbstractMessageHelper {
}
