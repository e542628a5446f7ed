/*
 * An empty abstract class with no members that cannot be instantiated.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerAlpha {
}
