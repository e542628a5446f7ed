/*
 * Declares an empty abstract class with no state and no behaviour.
 */
package org.telegram.messenger;

public abstract class AbstractMediaHelper {
}
