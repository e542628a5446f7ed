/*
 * Empty intermediate type between the abstract byte string and its array-backed implementation.
 */
package codec;

public abstract class ByteStringBase extends ByteString
{
}
