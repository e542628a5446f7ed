/*
 * Base of the byte string types. Subclasses supply storage access, and this class adds range
 * checks, copying, a lazily cached hash, iteration and a debug string on top. The hash field is
 * shared state: hashCode fills it, and equals in subclasses reads it through getHash as a
 * shortcut. The static block sets up the shared empty instance, the factory and the unsigned
 * lexicographic comparator.
 */
package codec;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public abstract class ByteString
        implements Serializable, Iterable
{
  public static final ByteString EMPTY = new LiteralByteString(Charsets.EMPTY_BYTES);

  public static final ByteStringFactory factoryInstance;

  public static final Comparator COMPARATOR;
  /**
   * Zero means "not yet computed". hashCode never stores zero, so any non-zero value is a finished
   * hash.
   */
  public int hash = 0;

  static {
    // Reading the field initializes Platform before the factory is created.
    int platformFlags = Platform.FLAGS;
    factoryInstance = new ByteStringFactory(null);
    COMPARATOR = new ByteStringComparator();
  }

  public abstract byte byteAt(int index);

  public abstract byte internalByteAt(int index);

  public abstract ByteBuffer asReadOnlyByteBuffer();

  public abstract int size();

  public abstract InputStream newInput();

  public abstract void copyTo(byte[] target, int sourceOffset, int targetOffset, int length);

  public abstract int partialHash(int hash, int offset, int length);

  public abstract boolean equals(Object other);
  
  public abstract ByteString substring(int beginIndex, int endIndex);

  public static int checkRange(int beginIndex, int endIndex, int size)
  {
    int length = endIndex - beginIndex;
    // The OR of the values is negative if any one of them is, so a single test covers begin < 0,
    // end < begin and end > size. For example, (2, 5, 4) gives size - end = -1 and fails.
    if ((beginIndex | endIndex | length | size - endIndex) < 0) {
      if (beginIndex < 0)
        throw new IndexOutOfBoundsException(new StringBuilder(32).append("Beginning index: ").append(beginIndex).append(" < 0").toString());
      if (endIndex < beginIndex) {
        throw new IndexOutOfBoundsException(new StringBuilder(66).append("Beginning index larger than ending index: ").append(beginIndex).append(", ").append(endIndex).toString());
      }

      // Reached when endIndex exceeds size, the only negative term left after the first two
      // checks.
      throw new IndexOutOfBoundsException(new StringBuilder(37).append("End index: ").append(endIndex).append(" >= ").append(size).toString());
    }

    return length;
  }

  public static ByteString copyFrom(byte[] bytes, int offset, int size)
  {
    checkRange(offset, offset + size, bytes.length);
    byte[] copy = new byte[size];
    System.arraycopy(bytes, offset, copy, 0, size);
    // The result owns a freshly allocated array, so later changes to the caller's array do not
    // affect it.
    return new LiteralByteString(copy);
  }

  public final int getHash()
  {
    return this.hash;
  }

  public final byte[] toByteArray()
  {
    int i = size();
    if (i == 0) {
      // Returns the shared empty array instead of allocating one for each zero-length string.
      return Charsets.EMPTY_BYTES;
    }
    byte[] result = new byte[i];
    copyTo(result, 0, 0, i);
    return result;
  }

  public final int hashCode()
  {
    int i = this.hash;

    // The hash is computed lazily, seeded with the length. A result of 0 is mapped to 1 so that 0
    // keeps meaning "not computed"; otherwise such a string would be rehashed on every call.
    if (i == 0) {
      int j = size();
      i = partialHash(j, 0, j);
      if (i == 0) {
        i = 1;
      }

      this.hash = i;
    }

    return i;
  }

  public final Iterator iterator()
  {
    return new ByteStringIterator(this);
  }

  public final String toString()
  {
    Object[] args = new Object[3];

    args[0] = Integer.toHexString(System.identityHashCode(this));
    args[1] = Integer.valueOf(size());
    // Strings longer than 50 bytes show only their first 47 escaped bytes followed by "...", which
    // keeps the output bounded.
    args[2] = (size() <= 50 ? Strings.escape(this) : new StringBuilder().append(Strings.escape(substring(0, 47))).append("...").toString());

    return String.format(Locale.ROOT, "<ByteString@%s size=%d contents=\"%s\">", args);
  }
}
