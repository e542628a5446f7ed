/*
 * An abstract class with no members, so it has no behaviour.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerCharlie {
}
