/*
 * An empty abstract class; it declares nothing and cannot be instantiated.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerKilo {
}
