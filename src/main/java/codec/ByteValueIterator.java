/*
 * Iterator that can also return the next element as a primitive byte, which avoids boxing.
 */
package codec;

import java.util.Iterator;

public interface ByteValueIterator extends Iterator
{
  byte nextByte(); }
