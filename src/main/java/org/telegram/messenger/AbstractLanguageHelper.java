/*
 * Declares an empty abstract class that cannot be instantiated and defines nothing.
 */
package org.telegram.messenger;

public abstract class AbstractLanguageHelper {
}
