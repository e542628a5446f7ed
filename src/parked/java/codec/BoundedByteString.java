/*
 * A window onto a slice of an array it does not copy. Every index is shifted by the stored offset
 * before it reaches the backing array.
 */
package codec;

public final class BoundedByteString extends LiteralByteString
{
  public final int bytesOffset;
  public final int bytesLength;

  public BoundedByteString(byte[] bytes, int offset, int length)
  {
    super(bytes);
    // Rejects a window that ends past the array. For example, offset 4 and length 3 on a 6-byte
    // array fail because 7 > 6.
    checkRange(offset, offset + length, bytes.length);

    this.bytesOffset = offset;
    this.bytesLength = length;
  }

  public final byte byteAt(int index) {
    if (index < 0)
      throw new ArrayIndexOutOfBoundsException("Index < 0: " + index);
    if (index >= this.bytesLength) {
      throw new ArrayIndexOutOfBoundsException("Index > length: " + index + ", " + this.bytesLength);
    }

    return this.bytes[(this.bytesOffset + index)];
  }

  /**
   * Unchecked variant: the caller must already know that index is in 0..size-1, otherwise bytes
   * outside the window are read.
   */
  public final byte internalByteAt(int index) {
    return this.bytes[(this.bytesOffset + index)];
  }

  public final int size() {
    return this.bytesLength; } 
  public final void copyTo(byte[] target, int sourceOffset, int targetOffset, int length) {
    System.arraycopy(this.bytes, this.bytesOffset + sourceOffset, target, targetOffset, length);
  }

  public final int getOffsetIntoBytes() { return this.bytesOffset; }
}
