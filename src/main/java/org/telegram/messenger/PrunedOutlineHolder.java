/*
 * An abstract class with no declared members, adding no state or behavior.
 */
package org.telegram.messenger;

public abstract class PrunedOutlineHolder {
}
