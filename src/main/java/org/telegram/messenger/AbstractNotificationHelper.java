/*
 * Declares an empty abstract class; it defines no fields, constructors or methods.
 */
package org.telegram.messenger;

public abstract class AbstractNotificationHelper {
}
