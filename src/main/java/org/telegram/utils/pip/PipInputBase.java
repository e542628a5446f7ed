/*
 * Declares no fields or methods and, being abstract, cannot be instantiated.
 */
package org.telegram.utils.pip;

public abstract class PipInputBase {
}
