/*
 * An abstract class with no members, so it does nothing.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerFoxtrot {
}
