/*
 * Declares an empty abstract class that holds no state and defines no methods.
 */
package org.telegram.messenger;

public abstract class AbstractChatHelper {
}
