/*
 * Declares an abstract class whose body is empty, adding no fields or methods.
 */
package org.telegram.messenger;

public abstract class AbstractLocationHelper {
}
