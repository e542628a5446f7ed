/*
 * Declares an abstract class with an empty body, so it adds no behaviour.
 */
package org.telegram.messenger;

public abstract class AbstractContactHelper {
}
