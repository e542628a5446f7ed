/*
 * Delegates to Long.parseUnsignedLong across the whole string; a null string fails at length()
 * with NullPointerException.
 */
package org.telegram.messenger;

/**
 * Holds static helpers for parsing unsigned longs using an explicit radix.
 */
public abstract class LongRadixParser {
    public static long parseUnsignedLong(String string, int radix) {
        return Long.parseUnsignedLong(string, 0, string.length(), radix);
    }
}
