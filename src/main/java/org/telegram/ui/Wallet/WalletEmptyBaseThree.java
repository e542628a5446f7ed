/*
 * Empty abstract class; it declares no members or methods.
 */
package org.telegram.ui.Wallet;

public abstract class WalletEmptyBaseThree {
}
