/*
 * Converts hexadecimal text into a long one digit at a time, logging each result under a fixed
 * tag.
 */
package app.codec;

import com.lanmerex.tlog.TLog;

public abstract class HexUtils
{
    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static int parseHexDigit(byte c)
    {
        if (c >= '0' && c <= '9')
        {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f')
        {
            // Subtracting 87 maps 'a' (97) to 10 and 'f' to 15; below, subtracting 55 maps 'A'
            // (65) to 10.
            return c - 87;
        }
        if (c >= 'A' && c <= 'F')
        {
            return c - 55;
        }
        throw new NumberFormatException("invalid hex number");
    }

    public static long hexToLong(String hex)
    {
        if (hex != null && !hex.isEmpty())
        {
            byte[] bytes = hex.getBytes();
            // Sixteen digits fill all 64 bits, so a longer string is rejected. A full-length
            // string starting above '7', such as "ffffffffffffffff", yields a negative value (-1).
            if (bytes.length > 16)
            {
                TLog.d("androidIdTest", "hex2Long--len > 16--hex:" + hex);
                throw new NumberFormatException("invalid hex number");
            }
            long result = 0L;
            for (byte b : bytes)
            {
                result = (result << 4) | (long) parseHexDigit(b);
            }
            TLog.d("androidIdTest", "hex2Long--" + result + "--hex:" + hex);
            return result;
        } else
        {
            TLog.d("androidIdTest", "hex2Long--0L--hex:" + hex);
            return 0L;
        }
    }

}
