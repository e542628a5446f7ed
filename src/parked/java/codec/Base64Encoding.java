/*
 * Base64 encoder over a 64-character alphabet. Each whole three-byte group is packed into a 24-bit
 * value and split into four 6-bit alphabet indexes. A one- or two-byte tail is passed to the
 * inherited partial-block routine.
 */
package codec;

import java.io.IOException;

public final class Base64Encoding extends StandardBaseEncoding
{
  public Base64Encoding(Alphabet base64Alphabet, Character padding)
  {
    super(base64Alphabet, padding);
    Preconditions.checkArgument(Alphabet.getChars(base64Alphabet).length == 64);
  }

  public final void encodeTo(Appendable target, byte[] bytes, int off, int len) throws IOException {
    Preconditions.checkPositionIndexes(off, off + len, bytes.length);
    int i = off;
    while (i + 3 <= off + len) {
      // Example: bytes 0x4D 0x61 0x6E give j = 0x4D616E, whose 6-bit groups are 19, 22, 5 and 46.
      int j = (bytes[(i++)] & 0xFF) << 16 | (bytes[(i++)] & 0xFF) << 8 | bytes[(i++)] & 0xFF;
      // j fits in 24 bits, so the top group needs no mask after the 18-bit shift.
      target.append(this.alphabet.encode(j >>> 18));
      target.append(this.alphabet.encode(j >>> 12 & 0x3F));
      target.append(this.alphabet.encode(j >>> 6 & 0x3F));
      target.append(this.alphabet.encode(j & 0x3F));
    }

    if (i < off + len) {
      encodePartialBlock(target, bytes, i, off + len - i);
    }
  }

  public final BaseEncoding newInstance(Alphabet newAlphabet, Character newPaddingChar)
  {
    return new Base64Encoding(newAlphabet, newPaddingChar);
  }

  public Base64Encoding(String name, String alphabetChars, Character padding)
  {
    this(new Alphabet(name, alphabetChars.toCharArray()), padding);
  }
}
