/*
 * Empty abstract class; declares no members, fields or methods.
 */
package org.telegram.ui.Wallet;

public abstract class WalletEmptyBaseTwo {
}
