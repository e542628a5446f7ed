/*
 * An abstract class with no members and no behaviour.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerJuliet {
}
