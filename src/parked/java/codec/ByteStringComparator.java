/*
 * Orders byte strings lexicographically by unsigned byte value, and falls back to length when one
 * string is a prefix of the other.
 */
package codec;

import java.util.Comparator;

public final class ByteStringComparator
  implements Comparator
{
  public final int compare(Object first, Object second)
  {
    ByteString firstString = (ByteString)first;
    ByteString secondString = (ByteString)second;
    ByteStringIterator firstIterator = new ByteStringIterator(firstString);
    ByteStringIterator secondIterator = new ByteStringIterator(secondString);
    while ((firstIterator.hasNext()) && (secondIterator.hasNext())) {
      // Masking with 0xFF compares bytes as unsigned, so 0x80 (128) sorts after 0x7F (127) rather
      // than before it as signed -128.
      int i = Integer.valueOf(firstIterator.nextByte() & 0xFF).compareTo(Integer.valueOf(secondIterator.nextByte() & 0xFF));
      if (i != 0) {
        return i;
      }
    }
    // Reached only when all the compared bytes are equal, so the shorter string (the prefix) sorts
    // first.
    return Integer.valueOf(firstString.size()).compareTo(Integer.valueOf(secondString.size()));
  }
}
