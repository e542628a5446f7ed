/*
 * Abstract class with no members; it adds no state or behaviour.
 */
package org.telegram.utils.pip;

public abstract class PipLayoutBase {
}
