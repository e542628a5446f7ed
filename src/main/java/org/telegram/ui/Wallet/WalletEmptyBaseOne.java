/*
 * Empty abstract class with no members, fields or methods at all.
 */
package org.telegram.ui.Wallet;

public abstract class WalletEmptyBaseOne {
}
