/*
 * Declares an abstract class with an empty body, defining no fields or methods.
 */
package org.telegram.messenger;

public abstract class AbstractUploadHelper {
}
