/*
 * Declares an abstract class with an empty body and no state.
 */
package org.telegram.messenger;

public abstract class AbstractPollHelper {
}
