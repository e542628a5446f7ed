/*
 * An abstract class with no members and no behaviour of its own.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerEcho {
}
