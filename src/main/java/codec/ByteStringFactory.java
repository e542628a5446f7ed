/*
 * Holds no state, and its constructor ignores the marker argument. ByteString keeps a single
 * static instance.
 */
package codec;

public final class ByteStringFactory
{
  public ByteStringFactory(ByteSinkMarker marker)
  {
  }
}
