/*
 * Abstract class with no members. The byte string factory constructor takes one, and ByteString
 * passes null there.
 */
package codec;

public abstract class ByteSinkMarker
{
}
