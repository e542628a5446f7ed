/*
 * Empty abstract class; CommonWalletObjectBuilder accepts an instance as a constructor argument.
 */
package wallet.wobs.parcel;

public abstract class WalletBuilderBase {
}
