/*
 * An abstract class that has no fields, methods or behaviour.
 */
package org.telegram.ui.Wallet;

public abstract class WalletMarkerHotel {
}
