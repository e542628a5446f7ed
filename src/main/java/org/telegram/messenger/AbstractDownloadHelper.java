/*
 * Declares an abstract class with no members, state or methods of its own.
 */
package org.telegram.messenger;

public abstract class AbstractDownloadHelper {
}
