/*
 * Abstract class with no members, so it can't be instantiated and carries no behaviour.
 */
package org.telegram.messenger.voip;

public abstract class VoIPUtils {
}
