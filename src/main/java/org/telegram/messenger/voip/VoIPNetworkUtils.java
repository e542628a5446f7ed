/*
 * Memberless abstract class, so it offers no methods to call and keeps no state.
 */
package org.telegram.messenger.voip;

public abstract class VoIPNetworkUtils {
}
