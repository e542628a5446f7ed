/*
 * Declares an abstract class with no members; it holds no state and no methods.
 */
package org.telegram.messenger.voip;

public abstract class VoIPCallHelper {
}
