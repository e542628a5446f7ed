/*
 * Hex encoder that precomputes both output characters for every byte value, so encoding one byte
 * takes two table lookups.
 */
package codec;

import java.io.IOException;

public final class Base16Encoding extends StandardBaseEncoding
{
  /**
   * Entries 0-255 hold the high-nibble character of each byte, and entries 256-511 (index | 0x100)
   * hold the low-nibble character. With the alphabet 0123456789ABCDEF, byte 0xAB gives
   * encoded[0xAB] = 'A' and encoded[0x1AB] = 'B'.
   */
  public final char[] encoded = new char[512];

  public Base16Encoding(Alphabet alphabet) {
    super(alphabet, null);
    Preconditions.checkArgument(Alphabet.getChars(alphabet).length == 16);
    for (int i = 0; i < 256; i++) {
      this.encoded[i] = alphabet.encode(i >>> 4);
      this.encoded[(i | 0x100)] = alphabet.encode(i & 0xF);
    }
  }

  public final void encodeTo(Appendable target, byte[] bytes, int off, int len) throws IOException {
    Preconditions.checkPositionIndexes(off, off + len, bytes.length);
    for (int i = 0; i < len; i++) {
      int j = bytes[off + i] & 0xFF;
      target.append(this.encoded[j]);
      target.append(this.encoded[(j | 0x100)]);
    }
  }

  public final BaseEncoding newInstance(Alphabet newAlphabet, Character newPaddingChar)
  {
    return new Base16Encoding(newAlphabet);
  }

  /**
   * Both arguments are ignored, and the fixed uppercase hex alphabet is always used.
   */
  public Base16Encoding(String name, String alphabetChars)
  {
    this(new Alphabet("base16()", "0123456789ABCDEF".toCharArray()));
  }
}
