/*
 * Declares an empty abstract class with no fields or methods for subclasses to inherit.
 */
package org.telegram.messenger;

public abstract class MessageTaskBase {
}
