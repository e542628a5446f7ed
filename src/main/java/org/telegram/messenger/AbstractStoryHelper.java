/*
 * Declares an abstract class with no members, so it adds no behaviour.
 */
package org.telegram.messenger;

public abstract class AbstractStoryHelper {
}
