/*
 * Adapts a primitive byte iterator to the Iterator interface by boxing each nextByte result, and
 * never supports removal.
 */
package codec;

public abstract class AbstractByteIterator implements ByteValueIterator {
  public final void remove()
  {
    throw new UnsupportedOperationException();
  }

  public final Object next()
  {
    return Byte.valueOf(nextByte());
  }

  
}
