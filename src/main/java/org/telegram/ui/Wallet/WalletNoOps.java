/*
 * Holds one static method that returns at once with no effect.
 */
package org.telegram.ui.Wallet;

public abstract class WalletNoOps {
    public static void doNothing() {
        return;
    }
}
