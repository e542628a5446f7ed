/*
 * An empty abstract class with no fields, methods or constructors.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerDelta {
}
