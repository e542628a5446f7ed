/*
 * Empty abstract type with no members or behavior.
 */
package wallet.parcel;

public abstract class AbstractBase
{
}
