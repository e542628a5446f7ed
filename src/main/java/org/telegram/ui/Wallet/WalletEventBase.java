/*
 * Empty abstract class with no members or behavior of its own.
 */
package org.telegram.ui.Wallet;

public abstract class WalletEventBase {
}
