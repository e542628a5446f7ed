/*
 * For example, "ff" with radix 16 returns 255 through Long.parseUnsignedLong.
 */
package org.telegram.messenger;

public abstract class UnsignedRadixParser {
    public static long parseUnsignedLong(String string, int radix) {
        return Long.parseUnsignedLong(string, 0, string.length(), radix);
    }
}
