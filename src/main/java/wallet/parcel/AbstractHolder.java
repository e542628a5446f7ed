/*
 * Empty abstract type; WalletClientBuilder passes a null of this type to a SettingKeys.OooO00o_2
 * constructor.
 */
package wallet.parcel;

public abstract class AbstractHolder
{
}
