/*
 * Results above Long.MAX_VALUE come back negative, keeping the same 64 bits.
 */
package org.telegram.messenger;

public abstract class UnsignedLongReader {
    public static long parseUnsignedLong(String string, int radix) {
        return Long.parseUnsignedLong(string, 0, string.length(), radix);
    }
}
