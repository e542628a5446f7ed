/*
 * Byte string backed by an array. The getOffsetIntoBytes hook returns zero here, so a subclass
 * that views a slice reuses hashing, streaming, substring and equality unchanged. Equality checks
 * cached hashes first, then compares bytes, and defers to the other object's equals for other
 * ByteString kinds.
 */
package codec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class LiteralByteString extends ByteStringBase
{
  /**
   * The constructor stores the caller's array as is, so later writes to that array are visible
   * through this string.
   */
  public final byte[] bytes;

  public LiteralByteString(byte[] bytes)
  {
    if (bytes == null) {
      throw new NullPointerException();
    }
    this.bytes = bytes;
  }

  public byte byteAt(int index) {
    return this.bytes[index];
  }

  public byte internalByteAt(int index) {
    return this.bytes[index];
  }

  public int size() {
    return this.bytes.length;
  }

  public void copyTo(byte[] target, int sourceOffset, int targetOffset, int length)
  {
    System.arraycopy(this.bytes, getOffsetIntoBytes() + sourceOffset, target, targetOffset, length);
  }

  public final int partialHash(int hash, int offset, int length)
  { 
    // Folds the bytes into the running hash as h*31 + b, using signed bytes. For example, seed 2
    // over bytes {1, 2} gives (2*31+1)*31+2 = 1955.
    int i = hash;
    int start = getOffsetIntoBytes() + offset;
    Charset charset = Charsets.CHARSET;
    for (int j = start; j < start + length; j++) {
      i = i * 31 + this.bytes[j];
    }
    return i;
  }

  public final InputStream newInput()
  {
    return new ByteArrayInputStream(this.bytes, getOffsetIntoBytes(), size());
  }

  public final ByteString substring(int beginIndex, int endIndex)
  {
    // checkRange validates the range and returns endIndex - beginIndex. An empty range yields the
    // shared EMPTY instance instead of a new view.
    int i = checkRange(beginIndex, endIndex, size());

    // Adding this string's own offset means a substring of a slice still points at the correct
    // bytes of the original array.
    return i == 0 ? ByteString.EMPTY : new BoundedByteString(this.bytes, getOffsetIntoBytes() + beginIndex, i);
  }

  public final ByteBuffer asReadOnlyByteBuffer() {
    return ByteBuffer.wrap(this.bytes, getOffsetIntoBytes(), size()).asReadOnlyBuffer();
  }

  public int getOffsetIntoBytes() {
    return 0;
  }

  public final boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ByteString))
      return false;
    if (size() != ((ByteString)other).size())
      return false;
    if (size() == 0) {
      return true;
    }

    if ((other instanceof LiteralByteString)) {
      LiteralByteString otherString = (LiteralByteString)other;
      // getHash returns the cached value, which stays 0 until hashCode has run. Differing hashes
      // prove inequality only when both hashes have been computed.
      int i = getHash();
      int j = otherString.getHash();
      if ((i != 0) && (j != 0) && (i != j)) {
        return false;
      }
      int length = size();
      if (length > otherString.size()) {
        throw new IllegalArgumentException("Length too large: " + length + size());
      }
      if (length > otherString.size()) {
        throw new IllegalArgumentException("Ran off end of other: 0, " + length + ", " + otherString.size());
      }
      byte[] thisBytes = this.bytes;
      byte[] otherBytes = otherString.bytes;
      int end = getOffsetIntoBytes() + length;
      int thisIndex = getOffsetIntoBytes();
      int otherIndex = otherString.getOffsetIntoBytes();
      // Walks both arrays from their own offsets. The earlier size check already guarantees equal
      // lengths.
      while (thisIndex < end) {
        if (thisBytes[thisIndex] != otherBytes[otherIndex])
          return false;
        thisIndex++;
        otherIndex++;
      }
      return true;
    }
    // For other ByteString implementations, the answer comes from their own equals.
    return other.equals(this);
  }
}
