/*
 * An empty abstract class that cannot be instantiated directly.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerGolf {
}
